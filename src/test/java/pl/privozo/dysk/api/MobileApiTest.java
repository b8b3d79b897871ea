/*
 * Exercises the client's mobileApi against a new DriveServer for each test, which starts with no
 * accounts. It covers registering an account and the refusals that registration can give. It also
 * walks the IMSI activation flow: from unknown, through a request and an SMS code, to active, and
 * finally bound to an account by a login that passes the IMSI. Failures come back as typed
 * exceptions whose code and details the tests inspect, and status() wraps checkImsi to read the
 * current state.
 */
package pl.privozo.dysk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pl.privozo.dysk.api.data.error.PlayApiErrorDetails;
import pl.privozo.dysk.api.data.response.IMSIRegistrationData;
import pl.privozo.dysk.api.exception.apierror.mobile.RegistrationFailedErrorException;
import pl.privozo.dysk.api.exception.apierror.play.PlayApiErrorException;
import standin.server.DriveServer;

/**
 * Registration and IMSI activation through the client's mobile API.
 */
public class MobileApiTest {

    private static final String IMSI = "260061234567890";

    private DriveServer server;
    private ApiClient client;

    @Before
    public void setUp() throws Exception {
        server = new DriveServer().start();
        client = new ApiClient(new ApiConfig(server.url(), "test-agent", 5000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerThenLogin() throws Exception {
        // A registered account can log in at once. Registering the same address again fails with
        // MOB2.
        client.mobileApi.register("nowy@example.com", "haslo12");
        assertTrue(client.login(null, "nowy@example.com", false, "haslo12", true));
        try {
            client.mobileApi.register("nowy@example.com", "haslo12");
            fail();
        } catch (RegistrationFailedErrorException e) {
            assertEquals("MOB2", e.getErrorCode());
        }
        try {
            // A seven-letter password without a digit is refused with MOB3 and status 2 in the
            // details.
            client.mobileApi.register("inny@example.com", "bezcyfr");
            fail();
        } catch (RegistrationFailedErrorException e) {
            assertEquals("MOB3", e.getErrorCode());
            assertEquals(2, e.getDetails().getStatus());
        }
    }

    @Test
    public void imsiActivationWithSmsCode() throws Exception {
        assertEquals(IMSIRegistrationData.Status.IMSI_UNKNOWN, status());
        client.mobileApi.requestImsiActivation(IMSI);
        assertEquals(IMSIRegistrationData.Status.IMSI_TRY, status());
        try {
            // A wrong code, the real one with a leading x, fails with PLAY14.
            client.mobileApi.activateImsi(IMSI, "x" + server.smsCode(IMSI));
            fail();
        } catch (PlayApiErrorException e) {
            assertEquals("PLAY14", e.getErrorCode());
        }
        // server.smsCode reads the code the server issued, so no SMS is needed. The response's own
        // status is IMSI_UNKNOWN, while checkImsi right after reports IMSI_ACTIVE.
        IMSIRegistrationData data = client.mobileApi.activateImsi(IMSI, server.smsCode(IMSI)).data;
        assertEquals(IMSIRegistrationData.Status.IMSI_UNKNOWN, data.getStatusEnum());
        assertEquals(IMSIRegistrationData.Status.IMSI_ACTIVE, status());
        try {
            // Asking to activate an IMSI that is already active fails with PLAY13.
            client.mobileApi.requestImsiActivation(IMSI);
            fail();
        } catch (PlayApiErrorException e) {
            assertEquals("PLAY13", e.getErrorCode());
        }

        // a login from the device binds the account to the IMSI
        server.addAccount("ala@example.com", "kot123");
        // The first argument is the IMSI. Logging in with it binds the account, so checkImsi then
        // reports IMSI_REGISTERED with the account's email.
        assertTrue(client.login(IMSI, "ala@example.com", false, "kot123", true));
        IMSIRegistrationData bound = client.mobileApi.checkImsi(IMSI).data;
        assertEquals(IMSIRegistrationData.Status.IMSI_REGISTERED, bound.getStatusEnum());
        assertEquals("ala@example.com", bound.getEmail());
    }

    @Test
    public void activationRefusals() throws Exception {
        try {
            // An eight-digit IMSI is refused with PLAY10 and BAD_REQUEST in the details.
            client.mobileApi.requestImsiActivation("26006123");
            fail();
        } catch (PlayApiErrorException e) {
            assertEquals("PLAY10", e.getErrorCode());
            assertEquals(PlayApiErrorDetails.Desc.BAD_REQUEST, e.getDetails().getDescEnum());
        }
        try {
            // Activating without any prior request is refused with FORBIDDEN.
            client.mobileApi.activateImsi(IMSI, "123456");
            fail();
        } catch (PlayApiErrorException e) {
            assertEquals(PlayApiErrorDetails.Desc.FORBIDDEN, e.getDetails().getDescEnum());
        }
        // Three requests for one IMSI are accepted. The fourth is refused with PLAY11 and carries
        // no details.
        for (int i = 0; i < 3; i++) {
            client.mobileApi.requestImsiActivation(IMSI);
        }
        try {
            client.mobileApi.requestImsiActivation(IMSI);
            fail();
        } catch (PlayApiErrorException e) {
            assertEquals("PLAY11", e.getErrorCode());
            assertNull(e.getDetails());
        }
    }

    private IMSIRegistrationData.Status status() throws Exception {
        return client.mobileApi.checkImsi(IMSI).data.getStatusEnum();
    }
}
