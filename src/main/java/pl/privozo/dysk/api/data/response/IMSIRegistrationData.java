/*
 * Reply to an IMSI registration, filled by Simple XML through the annotated setters. The status
 * element is required, email is optional, and unknown elements are ignored because strict is
 * false. The raw status string is kept and only mapped on demand by getStatusEnum. This way a
 * status value outside the enum still parses, and the enum view simply returns null for it.
 */
package pl.privozo.dysk.api.data.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Klasa zawiera informacje zwrotne rejestracji IMSI. Zawiera informacje na temat statusu
 * oraz adresu email powiązanego z numerem IMSI.
 */

@Root(strict = false)
public class IMSIRegistrationData implements ResponseData {

    private String status;
    private String email;

    /**
     * The no-argument constructor lets Simple XML create the object before it calls the setters.
     */
    public IMSIRegistrationData() {
    }

    public IMSIRegistrationData(String status, String email) {
        this.status = status;
        this.email = email;
    }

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
     * Returns null for any status not named in Status.
     */
    public Status getStatusEnum() {
        return Status.safeValueOf(status);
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

    /**
     * Możliwe postacie statusu rejestracji IMSI
     */
    public enum Status {
        IMSI_REGISTERED,
        IMSI_ACTIVE,
        IMSI_TRY,
        IMSI_TRYREGISTERED,
        IMSI_UNKNOWN;

        /**
         * valueOf matches constant names exactly and is case-sensitive, so "imsi_active" gives
         * null, and a null input gives null instead of throwing NullPointerException. For example,
         * "IMSI_TRY" maps to IMSI_TRY.
         */
        public static Status safeValueOf(String status) {
            Status result;
            try {
                result = Status.valueOf(status);
            } catch (IllegalArgumentException | NullPointerException ex) {
                result = null;
            }
            return result;
        }
    }
}
