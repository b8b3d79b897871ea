/*
 * Checks one user entry of an UnshareFolderRequestData. The entry's name is checked as an email
 * address, and a failure comes out as InvalidEmailValidationException.
 */
package pl.privozo.dysk.api.data.request;

import pl.privozo.dysk.api.ElemValidator;
import pl.privozo.dysk.api.Strings;
import pl.privozo.dysk.api.data.common.UserInfo;
import pl.privozo.dysk.api.exception.validationerror.InvalidEmailValidationException;

class UnshareFolderRequestDataValidator implements ElemValidator<UserInfo> {

        final UnshareFolderRequestData outer;
	
	UnshareFolderRequestDataValidator(UnshareFolderRequestData outer) {
	  this.outer = outer;
	}
	
	@Override
	public void validateElem(UserInfo elem) throws InvalidEmailValidationException {
		Strings.checkEmail(elem.getName());
	}
}
