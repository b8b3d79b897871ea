// Part of the drive server stand-in (DriveServer): a registered account with its tree and quota.
package standin.server;

/** An account: e-mail, password, own root folder and quota in bytes. */
final class DriveAccount {

    final String email;
    final String password;
    final DriveNode root = new DriveNode("Sky Moje Dokumenty", null);
    long quota = 1L << 30;

    DriveAccount(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
