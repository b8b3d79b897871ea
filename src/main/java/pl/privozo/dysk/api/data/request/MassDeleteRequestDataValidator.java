/*
 * Checks one delete entry of a MassDeleteRequestData by passing its name to the shared filename
 * check. Any failure comes out as the declared FilenameValidationException or
 * PathLengthValidationException.
 */
package pl.privozo.dysk.api.data.request;

import pl.privozo.dysk.api.ElemValidator;
import pl.privozo.dysk.api.Strings;
import pl.privozo.dysk.api.data.common.DeleteInfo;
import pl.privozo.dysk.api.exception.validationerror.FilenameValidationException;
import pl.privozo.dysk.api.exception.validationerror.PathLengthValidationException;

class MassDeleteRequestDataValidator implements ElemValidator<DeleteInfo> {

        final MassDeleteRequestData outer;
	
	MassDeleteRequestDataValidator(MassDeleteRequestData outer) {
	  this.outer = outer;
	}
	
	@Override
	public void validateElem(DeleteInfo elem) throws FilenameValidationException, PathLengthValidationException {
										Strings.checkFilename(elem.getName());
									}
}
