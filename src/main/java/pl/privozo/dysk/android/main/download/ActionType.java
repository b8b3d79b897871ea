package pl.privozo.dysk.android.main.download;

/**
 * What to do with a remote file once it is on the device. Compared as ints; DOWNLOAD and SAVE
 * both mean "save to a folder the user picks".
 */
public final class ActionType {
    /** View it with a matching app. */
    public static final int OPEN = 0;
    /** Attach it to an e-mail. */
    public static final int SEND = 1;
    /** Save it to a chosen folder. */
    public static final int SAVE = 2;
    /** Same as SAVE. */
    public static final int DOWNLOAD = SAVE;

    private ActionType() {
    }
}
