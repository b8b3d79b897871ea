/*
 * Checks one move entry of a MoveRequestData. The source and destination filenames are checked
 * first, then the source hash is checked with true as the second argument. Any failure throws one
 * of the declared filename, path-length or hash validation exceptions.
 */
package pl.privozo.dysk.api.data.request;

import pl.privozo.dysk.api.ElemValidator;
import pl.privozo.dysk.api.Strings;
import pl.privozo.dysk.api.data.common.MoveCopyInfo;
import pl.privozo.dysk.api.exception.validationerror.FilenameValidationException;
import pl.privozo.dysk.api.exception.validationerror.HashFormatValidationException;
import pl.privozo.dysk.api.exception.validationerror.HashMissingValidationException;
import pl.privozo.dysk.api.exception.validationerror.PathLengthValidationException;

class MoveRequestDataValidator implements ElemValidator<MoveCopyInfo> {

        final MoveRequestData outer;
	
	MoveRequestDataValidator(MoveRequestData outer) {
	  this.outer = outer;
	}
	
	@Override
	public void validateElem(MoveCopyInfo elem) throws FilenameValidationException, HashFormatValidationException, HashMissingValidationException, PathLengthValidationException {
		Strings.checkFilename(elem.getSrc());
		Strings.checkFilename(elem.getDst());
		// Runs last, so when an entry has both a bad filename and a bad hash, only the filename
		// exception is thrown.
		Strings.checkHash(elem.getSrcHash(), true);
	}
}
