package pl.privozo.dysk.api.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Klasa zawiera informacje zwrotne rejestracji IMSI. Zawiera informacje na temat statusu
 * oraz adresu email powiązanego z numerem IMSI.
 */

@Root(strict = false)
public class IMSIRegistrationData implements ResponseData {

    /**
     * Unknown elements in the response are skipped because the root is not strict.
     */
    private String status;
    private String email;

    public IMSIRegistrationData() {
    }

    public IMSIRegistrationData(String status, String email) {
        this.status = status;
        this.email = email;
    }

    /**
     * Status is required when parsing, so a response without it fails. Email is optional and may
     * stay null.
     */
    @Element(name = "status")
    public void setStatus(String status) {
        this.status = status;
    }

    @Element(name = "email", required = false)
    public void setEmail(String email) {
        this.email = email;
    }

    @Element(name = "status")
    public String getStatus() {
        return status;
    }

    /**
     * Returns null for any status not named in IMSIRegistrationData$Status.
     */
    public IMSIRegistrationData$Status getStatusEnum() {
        return IMSIRegistrationData$Status.safeValueOf(status);
    }

    @Element(name = "email", required = false)
    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        String lineSeparator = System.getProperty("line.separator");

        str.append(getClass().getName()).append(" {").append(lineSeparator);
        str.append(" status=\"").append(status).append("\"").append(lineSeparator);
        str.append(" email=\"").append(email).append("\"").append(lineSeparator);
        str.append("}");
        return str.toString();
    }
}
