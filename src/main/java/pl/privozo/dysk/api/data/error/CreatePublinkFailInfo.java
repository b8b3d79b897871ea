package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One element a public link could not be created for: -1 gone, -2/-3 not allowed, -4 failure.
 */
@Root(name = "element", strict = false)
public class CreatePublinkFailInfo implements ErrorDetails {

    private static final long serialVersionUID = 10000061L;

    @Attribute(name = "name")
    private String name;

    @Attribute(name = "status")
    private int statusCode;

    public String getName() {
        return name;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String asMessage() {
        return String.format("name=%s status=%d", name, statusCode);
    }
}
