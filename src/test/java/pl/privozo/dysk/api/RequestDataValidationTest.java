package pl.privozo.dysk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import pl.privozo.dysk.api.auth.AuthToken;
import pl.privozo.dysk.api.auth.AuthTokenImpl;
import pl.privozo.dysk.api.auth.OnetAuthHandler;
import pl.privozo.dysk.api.data.common.DeleteInfo;
import pl.privozo.dysk.api.data.common.DirMetaInfo;
import pl.privozo.dysk.api.data.common.MoveCopyInfo;
import pl.privozo.dysk.api.data.common.PublicLinkBaseInfo;
import pl.privozo.dysk.api.data.common.UserInfo;
import pl.privozo.dysk.api.data.common.UserPrivilegeInfo;
import pl.privozo.dysk.api.data.common.UserPrivilegesType;
import pl.privozo.dysk.api.data.common.ZipEntry;
import pl.privozo.dysk.api.data.request.CopyRequestData;
import pl.privozo.dysk.api.data.request.CreateDirsRequestData;
import pl.privozo.dysk.api.data.request.CreatePublicLinksRequestData;
import pl.privozo.dysk.api.data.request.LinkEditData;
import pl.privozo.dysk.api.data.request.MassDeleteRequestData;
import pl.privozo.dysk.api.data.request.MoveRequestData;
import pl.privozo.dysk.api.data.request.RequestData;
import pl.privozo.dysk.api.data.request.ShareFolderRequestData;
import pl.privozo.dysk.api.data.request.UnshareFolderRequestData;
import pl.privozo.dysk.api.data.request.ZipRequestData;
import pl.privozo.dysk.api.exception.validationerror.AuthTokenValidationException;
import pl.privozo.dysk.api.exception.validationerror.DataListExceededValidationException;
import pl.privozo.dysk.api.exception.validationerror.FilenameValidationException;
import pl.privozo.dysk.api.exception.validationerror.HashFormatValidationException;
import pl.privozo.dysk.api.exception.validationerror.HashMissingValidationException;
import pl.privozo.dysk.api.exception.validationerror.IllegalLinkIdValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataListElemsValidationException;
import pl.privozo.dysk.api.exception.validationerror.InputDataValidationException;
import pl.privozo.dysk.api.exception.validationerror.InvalidEmailValidationException;
import pl.privozo.dysk.api.exception.validationerror.PathLengthValidationException;
import pl.privozo.dysk.api.exception.validationerror.RequestDataValidationException;

/**
 * The request data validators and the token validator.
 */
public class RequestDataValidationTest {

    private static final String DIR = "/Sky Moje Dokumenty/a";
    private static final String HASH = "0123456789abcdef0123456789abcdef";

    /** The exception validation throws, with the cause of a list element's failure. */
    private static Class<?> failure(RequestData data) {
        try {
            data.validateRequestData();
            return null;
        } catch (InputDataListElemsValidationException e) {
            assertEquals("V3", e.getErrorCode());
            return e.getCause().getClass();
        } catch (RequestDataValidationException e) {
            return e.getClass();
        }
    }

    private static String repeat(char c, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    @Test
    public void listLimits() {
        List<DeleteInfo> items = new ArrayList<DeleteInfo>();
        assertEquals(InputDataValidationException.class, failure(new MassDeleteRequestData(items)));
        for (int i = 0; i < 100; i++) {
            items.add(new DeleteInfo(DIR + i));
        }
        assertEquals(null, failure(new MassDeleteRequestData(items)));
        items.add(new DeleteInfo(DIR));
        assertEquals(DataListExceededValidationException.class, failure(new MassDeleteRequestData(items)));
        assertEquals(FilenameValidationException.class, failure(new MassDeleteRequestData(
            Collections.singletonList(new DeleteInfo(DIR + "//b")))));
    }

    @Test
    public void pathRules() {
        assertEquals(FilenameValidationException.class, failure(new ZipRequestData(
            Collections.singletonList(new ZipEntry("Sky Moje Dokumenty/a")))));
        assertEquals(FilenameValidationException.class, failure(new CreatePublicLinksRequestData(
            Collections.singletonList(new PublicLinkBaseInfo(DIR + "/../b")))));
        assertEquals(FilenameValidationException.class, failure(new CreateDirsRequestData(
            Collections.singletonList(new DirMetaInfo(DIR + "/a*b")))));
        assertEquals(PathLengthValidationException.class, failure(new CreateDirsRequestData(
            Collections.singletonList(new DirMetaInfo(DIR + "/" + repeat('x', 256))))));
        assertEquals(null, failure(new CreateDirsRequestData(
            Collections.singletonList(new DirMetaInfo(DIR + "/" + repeat('x', 255))))));
        String longPath = DIR;
        while (longPath.length() <= 1024) {
            longPath += "/" + repeat('y', 100);
        }
        assertEquals(PathLengthValidationException.class, failure(new ZipRequestData(
            Collections.singletonList(new ZipEntry(longPath)))));
    }

    @Test
    public void moveNeedsSourceHashCopyDoesNot() {
        assertEquals(HashMissingValidationException.class, failure(new MoveRequestData(
            Collections.singletonList(new MoveCopyInfo(DIR, DIR + "2", null)))));
        assertEquals(HashFormatValidationException.class, failure(new MoveRequestData(
            Collections.singletonList(new MoveCopyInfo(DIR, DIR + "2", HASH.toUpperCase())))));
        assertEquals(FilenameValidationException.class, failure(new MoveRequestData(
            Collections.singletonList(new MoveCopyInfo(DIR, "b", HASH)))));
        assertEquals(null, failure(new MoveRequestData(
            Collections.singletonList(new MoveCopyInfo(DIR, DIR + "2", HASH)))));
        assertEquals(null, failure(new CopyRequestData(
            Collections.singletonList(new MoveCopyInfo(DIR, DIR + "2", null)))));
        assertEquals(FilenameValidationException.class, failure(new CopyRequestData(
            Collections.singletonList(new MoveCopyInfo(DIR, DIR + "/x\u0001", null)))));
    }

    @Test
    public void sharesNeedFolderPathAndAddresses() {
        assertEquals(InvalidEmailValidationException.class, failure(new ShareFolderRequestData(DIR,
            Collections.singletonList(new UserPrivilegeInfo("bob@", UserPrivilegesType.r)), null)));
        assertEquals(FilenameValidationException.class, failure(new ShareFolderRequestData("a",
            Collections.singletonList(new UserPrivilegeInfo("bob@example.com", UserPrivilegesType.r)), null)));
        assertEquals(InvalidEmailValidationException.class, failure(new UnshareFolderRequestData(DIR,
            Collections.singletonList(new UserInfo("bob example.com")))));
        assertEquals(null, failure(new UnshareFolderRequestData(DIR,
            Collections.singletonList(new UserInfo("bob@example.com")))));
        assertEquals(IllegalLinkIdValidationException.class, failure(new LinkEditData("id 1", "opis")));
        assertEquals(null, failure(new LinkEditData("Ab_-9", null)));
    }

    @Test
    public void passwordRules() {
        assertTrue(Strings.isValidPassword("abc"));
        assertFalse(Strings.isValidPassword("ab c"));
        assertFalse(Strings.isValidPassword(repeat('a', 33)));
        assertFalse(Strings.isValidNewPassword("abc12"));
        assertFalse(Strings.isValidNewPassword("abcdef"));
        assertTrue(Strings.isValidNewPassword("abcde1"));
    }

    private static String authCode(AuthToken token) {
        try {
            new OnetAuthHandler().validateToken(token);
            return null;
        } catch (AuthTokenValidationException e) {
            return e.getErrorCode();
        }
    }

    @Test
    public void tokenValidation() {
        String realm = repeat('a', 60) + "0z9q";
        assertEquals(null, authCode(new AuthTokenImpl("ala@example.com", realm)));
        assertEquals("A3", authCode(null));
        assertEquals("A3", authCode(new AuthTokenImpl("", realm)));
        assertEquals("A3", authCode(new AuthTokenImpl("ala@example.com", realm.toUpperCase())));
        assertEquals("A3", authCode(new AuthTokenImpl("ala@example.com", realm + " x")));
        assertEquals("A2", authCode(new AuthToken() {
            public String getUserAcctName() { return "ala@example.com"; }
            public String getAuthorization() { return "BASIC " + realm; }
        }));
        assertEquals("ONETLOGIN ala@example.com:kot", new OnetAuthHandler().buildAuthorization("ala@example.com", "kot"));
    }
}
