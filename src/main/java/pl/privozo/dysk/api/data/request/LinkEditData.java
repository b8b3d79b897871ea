/*
 * Request body for editing a public link. Simple XML writes both fields as the attributes link and
 * description of a nested edit/public element under the root request element. The fields are final
 * and set only by the constructor, and validateRequestData checks only the link id. equals and
 * hashCode both use the two fields with null checks, so equal instances hash alike.
 */
package pl.privozo.dysk.api.data.request;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

import pl.privozo.dysk.api.Strings;
import pl.privozo.dysk.api.exception.validationerror.IllegalLinkIdValidationException;

@Root(name = "request")
public class LinkEditData implements RequestData {

	@Attribute(name = "link")
	@Path("edit/public")
	private final String linkId;

	@Attribute(name = "description")
	@Path("edit/public")
	private final String description;

	public LinkEditData(String linkId, String description) {
		this.linkId = linkId;
		this.description = description;
	}

	@Override
	public void validateRequestData() throws IllegalLinkIdValidationException {
		Strings.checkLinkId(linkId);
	}

	@Override
	public boolean equals(Object object) {
		boolean result = false;
		
		// Compares exact classes, so an instance of a subclass never equals a LinkEditData.
		if (object != null && getClass() == object.getClass()) {
			LinkEditData data = (LinkEditData) object;
			result = (linkId == null ? data.linkId == null : linkId.equals(data.linkId)) &&
					(description == null ? data.description == null : description.equals(data.description));
		}
		return result;
	}

	@Override
	public int hashCode() {
		// For example, with both fields null the result is 79 * (79 * 7 + 0) + 0 = 43687.
		int result = 7;
		result = 79 * result + (linkId != null ? linkId.hashCode() : 0);
		result = 79 * result + (description != null ? description.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		String lineSeparator = System.getProperty("line.separator");

		str.append(getClass().getName()).append(" {").append(lineSeparator);
		str.append(" edit public").append(lineSeparator);
		str.append("  link=\"").append(linkId).append("\"").append(lineSeparator);
		str.append("  description=\"").append(description).append("\"").append(lineSeparator);
		str.append("}");
		return str.toString();
	}
}
