/*
 * Int ids for views, grouped by name: a web view with progress and URL containers, ok and cancel
 * buttons, and three adjust and none values. A last group holds settings and share buttons plus
 * picture, title and content views.
 */
package pl.privozo.dysk.play.resources;

public final class ViewIds {
    public static final int webview;
    public static final int tv;
    public static final int progressLayout;
    public static final int progressBar;
    public static final int noUrlContainer;
    public static final int withUrlContainer;
    
    public static final int cmg_buttons = 2131624047;
    public static final int tvScrollView = 2131624038;
    
    public static final int btn_ok;
    public static final int btn_cancel;
    
    public static final int adjust_width = 2131623966;
    public static final int adjust_height = 2131623965;
    public static final int none = 2131623952;
    
    public static final int btn_settings;
    public static final int btn_share;
    public static final int bigpic;
    public static final int bigTitle;
    public static final int bigContent;
    
    static {
        webview = 2131624040;
        tv = 2131624044;
        progressLayout = 2131624041;
        progressBar = 2131624042;
        noUrlContainer = 2131624043;
        withUrlContainer = 2131624039;
        btn_ok = 2131624046;
        btn_cancel = 2131624045;
        btn_settings = 2131624121;
        btn_share = 2131624122;
        bigpic = 2131624120;
        bigTitle = 2131624123;
        bigContent = 2131624124;
    }
}
