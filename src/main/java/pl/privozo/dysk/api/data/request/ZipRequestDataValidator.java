/*
 * Checks one archive entry of a ZipRequestData by passing its name to the shared filename check.
 * Any failure comes out as the declared FilenameValidationException or
 * PathLengthValidationException.
 */
package pl.privozo.dysk.api.data.request;

import pl.privozo.dysk.api.ElemValidator;
import pl.privozo.dysk.api.Strings;
import pl.privozo.dysk.api.data.common.ZipEntry;
import pl.privozo.dysk.api.exception.validationerror.FilenameValidationException;
import pl.privozo.dysk.api.exception.validationerror.PathLengthValidationException;

class ZipRequestDataValidator implements ElemValidator<ZipEntry> {

        final ZipRequestData outer;
	
	ZipRequestDataValidator(ZipRequestData outer) {
	  this.outer = outer;
	}
	
	@Override
	public void validateElem(ZipEntry elem) throws FilenameValidationException, PathLengthValidationException {
		Strings.checkFilename(elem.getName());
	}
}
