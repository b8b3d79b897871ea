/*
 * View ids that WalkthroughActivity looks up once in onCreate. pager, description_tv and
 * radio_group are cast to ViewPager, TextView and RadioGroup, so those views must have matching
 * types in the walkthrough layout.
 */
package pl.privozo.dysk.play.launcher;

public final class LauncherViewIds {
    public static final int radio_group;
    
    public static final int launcher_arrow_right;
    public static final int launcher_arrow_left;
    public static final int description_bar;
    public static final int description_tv;
    
    public static final int pager;
    
    public static final int begin_layout;
    public static final int btn_bar;
    public static final int next_btn = 2131624184;
    public static final int title_tv;

    static {
        begin_layout = 2131624182;
        btn_bar = 2131624183;
        description_bar = 2131624181;
        description_tv = 2131624185;
        launcher_arrow_left = 2131624179;
        launcher_arrow_right = 2131624180;
        pager = 2131624094;
        radio_group = 2131624153;
        title_tv = 2131624186;
    }
}
