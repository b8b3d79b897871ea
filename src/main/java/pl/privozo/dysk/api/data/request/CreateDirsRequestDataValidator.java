/*
 * Checks one directory entry of a CreateDirsRequestData by passing its name to the shared filename
 * check. Any failure comes out as the declared FilenameValidationException or
 * PathLengthValidationException.
 */
package pl.privozo.dysk.api.data.request;

import pl.privozo.dysk.api.ElemValidator;
import pl.privozo.dysk.api.Strings;
import pl.privozo.dysk.api.data.common.DirMetaInfo;
import pl.privozo.dysk.api.exception.validationerror.FilenameValidationException;
import pl.privozo.dysk.api.exception.validationerror.PathLengthValidationException;

class CreateDirsRequestDataValidator implements ElemValidator<DirMetaInfo> {

        final CreateDirsRequestData outer;
	
	CreateDirsRequestDataValidator(CreateDirsRequestData outer) {
	  this.outer = outer;
	}

	@Override
	public void validateElem(DirMetaInfo elem) throws FilenameValidationException, PathLengthValidationException {
		Strings.checkFilename(elem.getName());
	}
}
