/*
 * Checks one user entry of a ShareFolderRequestData. The entry's name is checked as an email
 * address, and a failure comes out as InvalidEmailValidationException.
 */
package pl.privozo.dysk.api.data.request;

import pl.privozo.dysk.api.ElemValidator;
import pl.privozo.dysk.api.Strings;
import pl.privozo.dysk.api.data.common.UserPrivilegeInfo;
import pl.privozo.dysk.api.exception.validationerror.InvalidEmailValidationException;

class ShareFolderRequestDataValidator implements ElemValidator<UserPrivilegeInfo> {

        final ShareFolderRequestData outer;
	
	ShareFolderRequestDataValidator(ShareFolderRequestData outer) {
	  this.outer = outer;
	}

	@Override
	public void validateElem(UserPrivilegeInfo elem) throws InvalidEmailValidationException {
		Strings.checkEmail(elem.getName());
	}
}
