/*
 * Two int ids, both set in the static block, so neither is a compile-time constant.
 */
package pl.privozo.dysk.play.resources;

public final class LayoutIds {
    public static final int activity_dialog;
    public static final int notification_big;

    static {
        activity_dialog = 2130903065;
        notification_big = 2130903103;
    }
}
