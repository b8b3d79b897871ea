/*
 * Int ids for strings, mostly in groups that share a condition name and differ by suffix. Examples
 * are the _title, _text and _button entries for update, install and enable, with separate phone
 * and tablet install texts.
 */
package pl.privozo.dysk.play.resources;

public final class StringIds {
    /**
     * Inline values are compile-time constants, so the compiler copies them into any class that
     * uses them. Changing one means recompiling those users, not just this class.
     */
    public static final int title_activity_dialog = 2131165577;
    public static final int common_google_play_services_notification_needs_update_title = 2131165234;
    public static final int common_google_play_services_update_text = 2131165242;
    public static final int common_signin_button_text_long = 2131165248;
    public static final int common_google_play_services_enable_title = 2131165223;
    public static final int common_android_wear_update_text = 2131165218;
    public static final int common_android_wear_update_title = 2131165219;
    public static final int common_signin_button_text = 2131165247;
    public static final int common_android_wear_notification_needs_update_text = 2131165217;
    public static final int common_google_play_services_enable_text = 2131165222;
    public static final int common_google_play_services_install_text_phone = 2131165226;
    public static final int common_google_play_services_invalid_account_title = 2131165230;
    public static final int common_google_play_services_network_error_title = 2131165233;
    public static final int common_google_play_services_enable_button = 2131165221;
    public static final int common_google_play_services_unknown_issue = 2131165238;
    public static final int common_google_play_services_unsupported_text = 2131165239;
    public static final int common_google_play_services_needs_enabling_title = 2131165231;
    public static final int common_google_play_services_notification_ticker = 2131165235;
    public static final int common_google_play_services_install_text_tablet = 2131165227;
    public static final int common_google_play_services_update_title = 2131165243;
    public static final int common_google_play_services_network_error_text = 2131165232;
    public static final int common_google_play_services_update_button = 2131165241;
    public static final int common_google_play_services_sign_in_failed_title = 2131165237;
    public static final int common_google_play_services_error_notification_requested_by_msg = 2131165224;
    public static final int common_google_play_services_invalid_account_text = 2131165229;
    public static final int app_name = 2131165276;
    public static final int common_google_play_services_install_button = 2131165225;
    public static final int common_open_on_phone = 2131165246;
    public static final int common_google_play_services_unsupported_title = 2131165240;
    public static final int common_google_play_services_sign_in_failed_text = 2131165236;
    public static final int common_google_play_services_install_title = 2131165228;
    /**
     * share and settings get their values in the static block below. They are therefore read at
     * run time, and the first access initializes this class.
     */
    public static final int share;
    public static final int settings;

    static {
        settings = 2131165550;
        share = 2131165563;
    }
}
