package pl.privozo.dysk.api;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import pl.privozo.dysk.api.data.response.IMSIRegistrationData;
import pl.privozo.dysk.api.data.response.ResponseData;
import pl.privozo.dysk.api.exception.serialization.XmlSerializationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataValidationException;
import pl.privozo.dysk.api.exception.validationerror.RequestDataValidationException;

/**
 * The mobile part of the API: IMSI check and activation, registration. No session needed.
 */
public final class MobileApi {

    private final ApiConnection connection;

    MobileApi(ApiConnection connection) {
        this.connection = connection;
    }

    /**
     * Status of the IMSI's registration (IMSI_*), and the e-mail bound to it.
     */
    public ApiResponse<IMSIRegistrationData> checkImsi(String imsi)
        throws XmlSerializationException, RequestDataValidationException {
        checkImsiFormat(imsi);
        return new ApiResponse<IMSIRegistrationData>(connection.call("GET",
            ApiConnection.query("/mobile/imsi", "imsi", imsi), null, null,
            IMSIRegistrationData.class));
    }

    /**
     * Asks the server to send the activation code to the IMSI by SMS.
     */
    public ApiResponse<ResponseData> requestImsiActivation(String imsi)
        throws XmlSerializationException, RequestDataValidationException {
        checkImsiFormat(imsi);
        connection.call("POST", ApiConnection.query("/mobile/imsi/activation", "imsi", imsi), null,
            null, null);
        return new ApiResponse<ResponseData>(null);
    }

    /**
     * Activates the IMSI with the code from the SMS; the reply tells the account binding status.
     */
    public ApiResponse<IMSIRegistrationData> activateImsi(String imsi, String code)
        throws XmlSerializationException, RequestDataValidationException {
        checkImsiFormat(imsi);
        if (code == null || code.length() == 0) {
            throw new InputDataValidationException("V1", "Activation code missing");
        }
        return new ApiResponse<IMSIRegistrationData>(connection.call("POST",
            ApiConnection.query("/mobile/imsi/activate", "imsi", imsi, "code", code), null, null,
            IMSIRegistrationData.class));
    }

    /**
     * Creates an account; errors come back as MOB2 (address taken) or MOB3 with details.
     */
    public ApiResponse<ResponseData> register(String email, String password)
        throws XmlSerializationException, RequestDataValidationException {
        Strings.checkEmail(email);
        if (!Strings.isValidPassword(password)) {
            throw new InputDataValidationException("V1", "Malformed password");
        }
        HttpURLConnection conn = connection.open("POST", "/mobile/register", null);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        String form = "email=" + ApiConnection.encode(email) + "&password="
            + ApiConnection.encode(password);
        try {
            ApiConnection.closeQuietly(connection.execute(conn, "/mobile/register",
                form.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return new ApiResponse<ResponseData>(null);
    }

    private static void checkImsiFormat(String imsi) throws InputDataValidationException {
        if (imsi == null || !imsi.matches("[0-9]{5,15}")) {
            throw new InputDataValidationException("V1", "Malformed IMSI: " + imsi);
        }
    }
}
