/*
 * Hosts the app's main screen: a navigation drawer whose header shows the login and storage quota,
 * and a content area into which one of three tab fragments (browser, recent, settings) is swapped.
 * Drawer clicks and the back key both go through switchTab, which only notifies the browser when
 * its tab is reselected and otherwise replaces the fragment, sets the action bar title and checks
 * the matching drawer row. The quota receiver is registered only between onResume and onPause, and
 * updateQuota ignores any status not newer than the last one shown. Share and search intents are
 * handled both at creation and when delivered to an existing instance.
 */
package pl.privozo.dysk.android.main;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.format.Formatter;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.activities.BaseActivity;
import pl.privozo.dysk.android.activities.ShareActivity;
import pl.privozo.dysk.android.main.dialogs.AutoUploadConfigDialog;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.api.data.response.UserQuotaStatus;
import pl.privozo.dysk.play.R;

/**
 * Main activity for the application.
 */
public final class MainActivity extends BaseActivity implements ListView.OnItemClickListener {
    /**
     * Also the prefix of the bundle key under which the action bar title is saved.
     */
    private final static String classTag = MainActivity.class.getName();
    private static final String currentTitleKey;

    static {
        // The key is the class name with "current_title" appended and no separator, giving
        // "pl.privozo.dysk.android.main.MainActivitycurrent_title".
        currentTitleKey = classTag + "current_title";
    }

    /**
     * Registered in onResume and unregistered in onPause, so it receives broadcasts only while the
     * activity is in the foreground.
     */
    private final BroadcastReceiver quotaReceiver = new QuotaRefreshReceiver(this);
    android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    ListView                      drawerList;
    public DrawerLayout           drawerLayout;
    /**
     * One browser instance is created with the activity and reused each time the browser tab is
     * shown, so returning to it does not build a new fragment.
     */
    private Fragment       browseFragment = new FileBrowserFragment();
    private ProgressBar    spaceProgressBar;
    private TextView       spaceText;
    private TextView       percentText;
    /**
     * Starts at 0; updateQuota applies a quota status only when its timestamp is strictly greater
     * than this value.
     */
    private long           lastQuotaTimestamp;
    /**
     * Null until the first switchTab call, so that first call always takes the branch that
     * replaces the fragment.
     */
    private MainTab        currentTab;

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only the title is saved; the fragment itself comes back through the fragment manager, so
        // onCreate can restore the title without calling switchTab.
        outState.putCharSequence(currentTitleKey, getDelegate().getSupportActionBar().getTitle());
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Tries the stored token when the client is not yet authenticated and starts the login
        // screen only if that also fails; the rest of onCreate still runs afterwards.
        if (!OnetDiscApplication.apiClient.isAuthenticated() && !OnetDiscApplication.apiClient.authenticate(OnetDiscApplication.getInstance().settings.getCredentials().getToken())) {
            startLoginActivity();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        drawerLayout = (DrawerLayout) findViewById(R.id.mainLayout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        final View header = LayoutInflater.from(this).inflate(R.layout.drawer_header, drawerList, false);
        // The header is added as not selectable, and its count shifts every adapter position,
        // which onItemClick and switchTab correct for with getHeaderViewsCount.
        drawerList.addHeaderView(header, null, false);
        drawerList.setAdapter(new DrawerAdapter(this));
        drawerList.setOnItemClickListener(this);
        ((TextView) header.findViewById(R.id.login_tv)).setText(OnetDiscApplication.getInstance().settings.getLogin());
        spaceProgressBar = (ProgressBar) header.findViewById(R.id.space_pb);
        spaceText = (TextView) header.findViewById(R.id.space_tv);
        percentText = (TextView) header.findViewById(R.id.percent_tv);
        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout);
        drawerLayout.setDrawerListener(drawerToggle);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar();

        // On restore only the title is set and currentTab stays null, so the next drawer click or
        // back press goes through the replacing branch of switchTab.
        if (savedInstanceState != null) {
            getDelegate().getSupportActionBar().setTitle(savedInstanceState.getCharSequence(currentTitleKey));
        } else {
            switchTab(MainTab.BROWSER);
        }

        // The configuration dialog is shown on every creation until the autoupload_confirmed
        // preference is true.
        if (!OnetDiscApplication.getInstance().settings.prefs.getBoolean("autoupload_confirmed", false)) {
            new AutoUploadConfigDialog().show(getSupportFragmentManager(), null);
        }

        // Covers the intent that launched the activity; onNewIntent covers intents delivered later
        // to the same instance.
        handleIntent(getIntent());
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public final void onBackPressed() {
        // Back is consumed in this order: close the drawer, close the browser's bottom bar, go up
        // one folder, and only then the default back behaviour; on another tab it returns to the
        // browser.
        if (DrawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        } else {
            if (currentTab == MainTab.BROWSER) {
                // The cast depends on the content area holding a FileBrowserFragment whenever
                // currentTab is BROWSER.
                final FileBrowserFragment fileBrowserFragment = (FileBrowserFragment) getSupportFragmentManager().findFragmentById(R.id.content);
                if (fileBrowserFragment.isBottomBarVisible()) {
                    fileBrowserFragment.closeBottomBar();
                } else {
                    // navigateUp returns false when there is no folder to go up to, and only then
                    // does the activity handle back itself.
                    if (!fileBrowserFragment.navigateUp()) {
                        super.onBackPressed();
                    }
                }
            } else {
                switchTab(MainTab.BROWSER);
            }
        }
    }

    private void showFragment(final Fragment fragment, String tag) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Retaining the instance keeps the fragment object across configuration changes instead of
        // rebuilding it.
        fragment.setRetainInstance(true);
        // The tag lets handleIntent find the browser later through findFragmentByTag.
        transaction.replace(R.id.content, fragment, tag);
        transaction.commit();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count header rows, so with one header position 1 maps to MainTab.values()[0];
        // a position inside the header only closes the drawer.
        final int headerCount = ((ListView) parent).getHeaderViewsCount();
        drawerLayout.closeDrawer(drawerList);
        if (position >= headerCount) {
            // The drawer rows must be in the same order as the MainTab constants for this lookup
            // to pick the right tab.
            switchTab(MainTab.values()[position - headerCount]);
        }
    }

    private void switchTab(final MainTab newTab) {
        // Reselecting the browser tab lets the fragment react, while reselecting any other tab
        // does nothing.
        if (currentTab == newTab) {
            if (currentTab == MainTab.BROWSER) {
                final Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);
                if (f instanceof FileBrowserFragment) {
                    ((FileBrowserFragment) f).onTabReselected();
                }
            }
        } else {
            // No fragment transaction is committed and no state changes while the activity is
            // finishing.
            if (!isFinishing()) {
                switch (newTab) {
                    case BROWSER:
                        showFragment(browseFragment, FileBrowserFragment.TAG);
                        getDelegate().getSupportActionBar().setTitle(getResources().getString(R.string.main_tab_browse));
                        break;
                    case RECENT:
                        showFragment(new RecentFragment(), RecentFragment.TAG);
                        getDelegate().getSupportActionBar().setTitle(getResources().getString(R.string.main_tab_recent));
                        break;
                    case SETTINGS:
                        showFragment(new SettingsFragment(), SettingsFragment.TAG);
                        getDelegate().getSupportActionBar().setTitle(getResources().getString(R.string.main_tab_settings));
                        break;
                    default:
                        break;
                }
                currentTab = newTab;
                final int headerViews = drawerList.getHeaderViewsCount();
                // The checked row is the header count plus the tab's index field, not its ordinal;
                // for example, index 2 with one header checks row 3.
                drawerList.setItemChecked(headerViews + currentTab.index, true);
                drawerToggle.setDrawerIndicatorEnabled(true);
            }
        }
    }

    @Override
    protected final void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the restored state is applied, so the drawer indicator matches whether the
        // drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final android.support.v7.app.ActionBarDrawerToggle toggle = drawerToggle;
        // Reloads the theme's up indicator after a configuration change unless a custom one was
        // set, then resyncs the toggle.
        if (!toggle.mHasCustomUpIndicator) {
            toggle.mHomeAsUpIndicator = toggle.getThemeUpIndicator();
        }
        toggle.syncState();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final android.support.v7.app.ActionBarDrawerToggle toggle = drawerToggle;
        boolean handled = true;
        // The home button acts as a drawer toggle only while the drawer indicator is enabled;
        // every other item, and home when it is disabled, goes to the superclass.
        if (item != null && item.getItemId() == android.R.id.home && toggle.mDrawerIndicatorEnabled) {
            View drawerView = toggle.mDrawerLayout.findDrawerWithGravity(Gravity.START);
            final boolean drawerVisible = drawerView != null && DrawerLayout.isDrawerVisible(drawerView);
            if (drawerVisible) {
                final DrawerLayout layout = toggle.mDrawerLayout;
                final View startDrawer = layout.findDrawerWithGravity(Gravity.START);
                if (startDrawer == null) {
                    // Reached only if no drawer with START gravity is found.
                    throw new IllegalArgumentException("No drawer view found with gravity " + DrawerLayout.gravityToString(Gravity.START));
                }
                layout.closeDrawer(startDrawer);
            } else {
                toggle.mDrawerLayout.openDrawer(Gravity.START);
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void handleIntent(final Intent intent) {
        final String intentAction = intent.getAction();
        // Shared content is forwarded to ShareActivity with the incoming intent's data copied into
        // a new intent.
        if (Intent.ACTION_SEND.equals(intentAction) || Intent.ACTION_SEND_MULTIPLE.equals(intentAction)) {
            final Intent shareIntent = new Intent(this, ShareActivity.class);
            ShareActivity.copyIntent(intent, shareIntent, true);
            startActivity(shareIntent);
        } else if (intent.hasExtra("search_extra_dest_path")) {
            final FileBrowserFragment browser = (FileBrowserFragment) getSupportFragmentManager().findFragmentByTag(FileBrowserFragment.TAG);
            if (browser != null) {
                browser.refresh(null, intent.getStringExtra("search_extra_dest_path"), true, false);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        OnetDiscApplication.getInstance().registerLocalReceiver(quotaReceiver);
        updateQuota();
    }

    @Override
    public final void onPause() {
        OnetDiscApplication.getInstance().unregisterLocalReceiver(quotaReceiver);
        super.onPause();
    }

    final void updateQuota() {
        final Pair<UserQuotaStatus, Long> pair = ProxyService.getQuotaStatus();
        // A null pair means no quota status is available yet; the second element is the status
        // timestamp.
        if (pair != null && pair.second > lastQuotaTimestamp) {
            lastQuotaTimestamp = pair.second;
            final long used = pair.first.getUsedSpace();
            final long total = pair.first.getTotalSpace();
            // Multiplying before dividing keeps precision, and the result truncates: 1.5 GiB used
            // of 10 GiB gives 15, and 999 of 1000 gives 99.
            int percentage = (int) ((used * 100) / total);
            String usedStr = Formatter.formatShortFileSize(this, used);
            String totalStr = Formatter.formatShortFileSize(this, total);
            percentText.setText(getString(R.string.used_space_percent_drawer, percentage));
            spaceText.setText(getString(R.string.used_space_drawer, usedStr, totalStr));
            spaceProgressBar.setProgress(0);
            // progress is measured in megabytes
            spaceProgressBar.setMax((int) (total / (1024L * 1024L)));
            // For example, 10 GiB total gives a maximum of 10240 and 1.5 GiB used gives 1536;
            // amounts under 1 MiB round down to 0.
            spaceProgressBar.setProgress((int) (used / (1024L * 1024L)));
        }
    }
}
