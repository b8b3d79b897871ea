package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Why a registration failed (MOB3): -41 already registered, 2 bad password, 5 address refused.
 */
@Root(name = "details", strict = false)
public class RegistrationFailedDetails implements ErrorDetails {

    private static final long serialVersionUID = 10000060L;

    @Element(name = "status")
    private int status;

    public int getStatus() {
        return status;
    }

    @Override
    public String asMessage() {
        return String.format("status=%d", status);
    }
}
