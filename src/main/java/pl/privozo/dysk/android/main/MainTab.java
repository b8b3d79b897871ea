package pl.privozo.dysk.android.main;

import pl.privozo.dysk.play.R;

/**
 * Tabs of the main screen, in drawer row order: index equals the ordinal, so a drawer position
 * (less the header rows) maps straight to a tab.
 */
public enum MainTab {
    BROWSER(0, R.string.main_tab_browse),
    RECENT(1, R.string.main_tab_recent),
    SETTINGS(2, R.string.main_tab_settings);

    /** Drawer row of the tab. */
    public final int index;
    /** Title shown in the drawer row. */
    public final int titleRes;

    MainTab(final int index, final int titleRes) {
        this.index = index;
        this.titleRes = titleRes;
    }
}
