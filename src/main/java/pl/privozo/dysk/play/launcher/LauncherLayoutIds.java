/*
 * Layout ids for the walkthrough: walkthrough is the activity's content view, walkthrough_btn each
 * indicator radio button, and walkthrough_page each page's image.
 */
package pl.privozo.dysk.play.launcher;

public final class LauncherLayoutIds {
    public static final int walkthrough_btn;
    public static final int walkthrough;
    public static final int walkthrough_page;
    public static final int begin_bar = 2130903068;

    static {
        walkthrough = 2130903133;
        walkthrough_btn = 2130903134;
        walkthrough_page = 2130903135;
    }
}
