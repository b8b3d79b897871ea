package pl.privozo.dysk.android.dialog;

/**
 * An action run later, e.g. after a dialog was confirmed.
 */
public interface Callback {
    void execute();
}
