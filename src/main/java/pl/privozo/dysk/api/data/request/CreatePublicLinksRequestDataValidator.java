/*
 * Checks one public-link entry of a CreatePublicLinksRequestData by passing its name to the shared
 * filename check. Any failure comes out as the declared FilenameValidationException or
 * PathLengthValidationException, and no other field is checked.
 */
package pl.privozo.dysk.api.data.request;

import pl.privozo.dysk.api.ElemValidator;
import pl.privozo.dysk.api.Strings;
import pl.privozo.dysk.api.data.common.PublicLinkBaseInfo;
import pl.privozo.dysk.api.exception.validationerror.FilenameValidationException;
import pl.privozo.dysk.api.exception.validationerror.PathLengthValidationException;

class CreatePublicLinksRequestDataValidator implements ElemValidator<PublicLinkBaseInfo> {

        final CreatePublicLinksRequestData outer;
	
	CreatePublicLinksRequestDataValidator(CreatePublicLinksRequestData outer) {
	  this.outer = outer;
	}
	
	@Override
	public void validateElem(PublicLinkBaseInfo elem) throws FilenameValidationException, PathLengthValidationException {
		Strings.checkFilename(elem.getName());
	}
}
