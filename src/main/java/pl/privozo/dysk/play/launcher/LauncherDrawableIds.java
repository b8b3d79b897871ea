/*
 * Holds int ids for the walkthrough's images and backgrounds. WalkthroughActivity puts the four
 * phone-step ids into its page image array and sets launcher_bar as the description bar's
 * background.
 */
package pl.privozo.dysk.play.launcher;

public final class LauncherDrawableIds {
    public static final int orange_button_selector = 2130837743;
    public static final int orange_button = 2130837741;
    /**
     * Fields set in the static block below are not compile-time constants, unlike those with
     * inline values. Callers read them at run time, and they cannot serve as switch case labels.
     */
    public static final int launcher_bar;
    public static final int white_button_selector = 2130837778;
    public static final int launcher_phone_step2;
    public static final int orange_button_pressed = 2130837742;
    public static final int walkthrough_page_indicator_selector = 2130837777;
    public static final int launcher_arrow_right = 2130837703;
    public static final int launcher_bg = 2130837705;
    public static final int launcher_phone_step3;
    public static final int walkthrough_dot_unselected_shape = 2130837776;
    public static final int walkthrough_dot_selected_shape = 2130837775;
    public static final int launcher_phone_step4;
    public static final int launcher_phone_step1;
    public static final int launcher_arrow_left = 2130837702;

    static {
        launcher_bar = 2130837704;
        launcher_phone_step1 = 2130837706;
        launcher_phone_step2 = 2130837707;
        launcher_phone_step3 = 2130837708;
        launcher_phone_step4 = 2130837709;
    }
}
