// Part of the drive server stand-in (DriveServer): an error reply with its code and details.
package standin.server;

/** Sent as {@code <error code message>details</error>} with the HTTP status. */
final class DriveError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    final int status;
    final String code;
    final String details;

    DriveError(int status, String code, String message) {
        this(status, code, message, "");
    }

    DriveError(int status, String code, String message, String details) {
        super(message);
        this.status = status;
        this.code = code;
        this.details = details;
    }
}
