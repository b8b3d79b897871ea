/*
 * Checks one copy entry of a CopyRequestData by running the filename check on its source and then
 * on its destination. A failure on the source throws before the destination is checked.
 */
package pl.privozo.dysk.api.data.request;

import pl.privozo.dysk.api.ElemValidator;
import pl.privozo.dysk.api.Strings;
import pl.privozo.dysk.api.data.common.MoveCopyInfo;
import pl.privozo.dysk.api.exception.validationerror.FilenameValidationException;
import pl.privozo.dysk.api.exception.validationerror.PathLengthValidationException;

class CopyRequestDataValidator implements ElemValidator<MoveCopyInfo> {

        final CopyRequestData outer;
	
	CopyRequestDataValidator(CopyRequestData outer) {
	  this.outer = outer;
	}
	
	@Override
	public void validateElem(MoveCopyInfo elem) throws FilenameValidationException, PathLengthValidationException {
		Strings.checkFilename(elem.getSrc());
		Strings.checkFilename(elem.getDst());
	}
}
