// Part of the drive server stand-in (DriveServer): an IMSI's activation and account binding.
package standin.server;

/** Activation state of one IMSI: the last SMS code, requests sent, bound account. */
final class DriveImsi {

    String code;
    int requests;
    boolean active;
    String email;
}
