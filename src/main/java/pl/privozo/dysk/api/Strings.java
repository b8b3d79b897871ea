/*
 * Static checks on paths, hashes, link ids, e-mail addresses, passwords and request lists. The
 * check methods throw a specific validation exception at the first rule broken. The is and
 * contains methods return a boolean instead, for callers that handle the result themselves.
 * checkList runs a caller-supplied validator over each element and wraps a failure with that
 * element's index. The only state is patterns and a set built when the class loads, and no shown
 * code changes them.
 */
package pl.privozo.dysk.api;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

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
 * Text checks shared by the request data and the login screen.
 */
public final class Strings {

    /**
     * Limit on the whole path, tested only after every segment has passed.
     */
    public static final int MAX_PATH_LENGTH = 1024;
    /**
     * Limit on each segment between slashes.
     */
    public static final int MAX_NAME_LENGTH = 255;

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
    /**
     * Exactly 32 lower-case hex digits, so a value in upper case is rejected.
     */
    private static final Pattern HASH = Pattern.compile("[0-9a-f]{32}");
    /**
     * 1 to 64 ASCII letters, digits, '_' or '-'.
     */
    private static final Pattern LINK_ID = Pattern.compile("[A-Za-z0-9_-]{1,64}");
    /**
     * Each path character is tested against this set along with control characters. '/' is absent
     * because it separates segments.
     */
    private static final String ILLEGAL_CHARS = "\\:*?\"<>|";
    /** Domeny poczty dostawcy (the package's own domain). */
    private static final Set<String> OWN_MAIL_DOMAINS = new HashSet<String>(Arrays.asList(
        "privozo.pl", "poczta.privozo.pl"));

    private Strings() {
    }

    /**
     * Only null and the zero-length string count as empty; "  " does not.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * An absolute path: leading '/', no empty, "." or ".." segment, no illegal or control
     * characters; at most 1024 characters, each segment at most 255.
     */
    public static void checkFilename(String path)
        throws FilenameValidationException, PathLengthValidationException {
        // Rejects null, empty and relative paths, and the bare root "/", which has no segment.
        if (isEmpty(path) || path.charAt(0) != '/' || path.length() == 1) {
            throw new FilenameValidationException("Illegal path: " + path);
        }
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            // Characters below 0x20, DEL and the set above fail before any segment or length test.
            if (c < 0x20 || c == 0x7f || ILLEGAL_CHARS.indexOf(c) >= 0) {
                throw new FilenameValidationException("Illegal character in path: " + path);
            }
        }
        // The -1 limit keeps trailing empty strings. "/docs/" splits into "docs" and "" and is
        // rejected; without the limit the trailing slash would pass.
        for (String segment : path.substring(1).split("/", -1)) {
            if (segment.length() == 0 || ".".equals(segment) || "..".equals(segment)) {
                throw new FilenameValidationException("Illegal path segment: " + path);
            }
            if (segment.length() > MAX_NAME_LENGTH) {
                throw new PathLengthValidationException("Name too long: " + segment.length());
            }
        }
        // Runs after the segment loop, so a long path with a 300-character segment reports the
        // name length, not the total.
        if (path.length() > MAX_PATH_LENGTH) {
            throw new PathLengthValidationException("Path too long: " + path.length());
        }
    }

    public static void checkHash(String hash, boolean required)
        throws HashFormatValidationException, HashMissingValidationException {
        // Null counts as empty. An empty hash passes unless it is required; any value that is
        // present must match the format.
        if (isEmpty(hash)) {
            if (required) {
                throw new HashMissingValidationException("Hash is required");
            }
        } else if (!HASH.matcher(hash).matches()) {
            throw new HashFormatValidationException("Malformed hash: " + hash);
        }
    }

    public static void checkEmail(String email) throws InvalidEmailValidationException {
        if (isInvalidEmail(email)) {
            throw new InvalidEmailValidationException("Malformed e-mail address: " + email);
        }
    }

    public static void checkLinkId(String linkId) throws IllegalLinkIdValidationException {
        // Null is tested first because Pattern.matcher throws on null input.
        if (linkId == null || !LINK_ID.matcher(linkId).matches()) {
            throw new IllegalLinkIdValidationException("Malformed link id: " + linkId);
        }
    }

    /**
     * The list must hold 1 to max elements, each accepted by the validator.
     */
    public static <T> void checkList(List<T> list, int max, ElemValidator<? super T> validator)
        throws InputDataValidationException, DataListExceededValidationException,
        InputDataListElemsValidationException {
        // Null and empty lists fail with code "V1" before the size limit is checked.
        if (list == null || list.isEmpty()) {
            throw new InputDataValidationException("V1", "Empty request list");
        }
        // With max 100, a list of 101 fails here and no element is validated.
        if (list.size() > max) {
            throw new DataListExceededValidationException("List longer than " + max);
        }
        for (int i = 0; i < list.size(); i++) {
            try {
                validator.validateElem(list.get(i));
            } catch (RequestDataValidationException e) {
                // Stops at the first failing element and reports its zero-based index, so a
                // failure in the third element carries 2.
                throw new InputDataListElemsValidationException(i, e);
            }
        }
    }

    public static boolean isInvalidEmail(String email) {
        // Null is reported as invalid instead of being passed to the matcher.
        return email == null || !EMAIL.matcher(email).matches();
    }

    public static boolean containsDigit(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsLetter(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (Character.isLetter(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 1 to 32 characters, no white space or control characters.
     */
    public static boolean isValidPassword(String password) {
        if (password == null || password.length() == 0 || password.length() > 32) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            // "abc def" fails on the space; tabs and control characters fail the same way.
            if (Character.isWhitespace(c) || Character.isISOControl(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A valid password of at least 6 characters with a digit and a letter.
     */
    public static boolean isValidNewPassword(String password) {
        // isValidPassword runs first and stops on null, so containsDigit and containsLetter never
        // see null. "abc12" fails on length, "abcdef" fails for lack of a digit, and "abc123"
        // passes.
        return isValidPassword(password) && password.length() >= 6 && containsDigit(password)
            && containsLetter(password);
    }

    public static boolean isOnetMailAddress(String email) {
        // The last '@' splits the address from its domain, so "a@b@x" is judged by "x". Null gives
        // -1 and the result false.
        int at = email == null ? -1 : email.lastIndexOf('@');
        // Lower-casing with Locale.US makes the domain test case-insensitive without
        // locale-specific case rules.
        return at >= 0 && OWN_MAIL_DOMAINS.contains(email.substring(at + 1).toLowerCase(Locale.US));
    }
}
