/*
 * One page of the preview pager: it shows a file's thumbnail or icon and offers menu actions to
 * download the file and to create, cancel or share its public link. Its arguments bundle is the
 * only source of file data. Link state comes from matching the page's path in ProxyService's
 * public link list. refreshMenuItems runs after the menu is inflated, on resume, and on each
 * broadcast PreviewFragmentReceiver gets while resumed. Clicks are forwarded to the hosting
 * activity.
 */
package pl.privozo.dysk.android.activities;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import pl.droidsonroids.imagehelpers.GlideHelper;
import pl.droidsonroids.imagehelpers.ZoomAnimImageButton;
import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.main.dialogs.FileActionsDialog;
import pl.privozo.dysk.android.main.dialogs.PublicLinkDialog;
import pl.privozo.dysk.android.main.download.ActionType;
import pl.privozo.dysk.android.main.download.CancelLinkTask;
import pl.privozo.dysk.android.main.download.FileOpenTask;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.android.utils.Analytics;
import pl.privozo.dysk.android.utils.BrowserUtils;
import pl.privozo.dysk.api.data.common.PublicLinkInfo;
import pl.privozo.dysk.api.data.response.PublicLinkListStatus;
import pl.privozo.dysk.play.R;

public final class PreviewFragment extends Fragment implements View.OnClickListener {
    private ZoomAnimImageButton fileIcon;
    private MenuItem createLinkItem;
    private MenuItem cancelLinkItem;
    private MenuItem shareLinkItem;
    /**
     * Registered with the application's local receivers in onResume and unregistered in onPause,
     * so refreshes arrive only while the page is resumed.
     */
    private final BroadcastReceiver receiver = new PreviewFragmentReceiver(this);

    /**
     * All page data is kept in these arguments; the incoming-share flag uses the same key
     * PreviewActivity reads from its intent.
     */
    static Fragment newInstance(final String hash, final int iconId, final String name, final String path,
                                final boolean isWithinIncomingShare) {
        final PreviewFragment fragment = new PreviewFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("hash", hash);
        bundle.putInt("ICON_ID", iconId);
        bundle.putString("name", name);
        bundle.putString("path", path);
        bundle.putBoolean("pl.privozo.dysk.android.main.PreviewActivity.is_within_incoming_share", isWithinIncomingShare);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        final View rootView = inflater.inflate(R.layout.gallery_page, container, false);
        fileIcon = ((ZoomAnimImageButton) rootView.findViewById(R.id.file_iv));
        final int iconId = getArguments().getInt("ICON_ID");
        final String hash = getArguments().getString("hash");
        // A non-null hash loads the image through GlideHelper; without a hash, the static icon
        // resource is shown.
        if (hash != null) {
            GlideHelper.getInstance().loadImage(hash, true, fileIcon, fileIcon);
        } else {
            fileIcon.setImageResource(iconId);
        }
        fileIcon.setOnClickListener(this);
        rootView.setOnClickListener(this);
        return rootView;
    }

    /**
     * The hosting activity must implement View.OnClickListener, or the cast throws
     * ClassCastException; PreviewActivity toggles its close button in response.
     */
    @Override
    public final void onClick(final View view) {
        ((View.OnClickListener) getActivity()).onClick(view);
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.gallery, menu);
        createLinkItem = menu.findItem(R.id.opt_publink_create);
        cancelLinkItem = menu.findItem(R.id.opt_publink_cancel);
        shareLinkItem = menu.findItem(R.id.opt_publink_share);
        // The menu item fields are null before this point and earlier refreshes skip them, so
        // refreshing here gives the first correct visibility.
        refreshMenuItems();
    }

    /**
     * Create and cancel are always shown opposite each other; the share item is not touched here.
     */
    private void setLinkItemsVisibility(final boolean canCreateLink) {
        if (createLinkItem != null)
            createLinkItem.setVisible(canCreateLink);
        if (cancelLinkItem != null)
            cancelLinkItem.setVisible(!canCreateLink);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        final int itemId = item.getItemId();
        // Download passes the page's name and path to FileOpenTask with ActionType.DOWNLOAD.
        if (itemId == R.id.opt_download) {
            final Bundle b = new Bundle();
            b.putString(FileActionsDialog.argName, getArguments().getString("name"));
            b.putString(FileActionsDialog.argPath, getArguments().getString("path"));
            new FileOpenTask(getActivity(), ActionType.DOWNLOAD).start(new Bundle[]{b});
        } else if (itemId == R.id.opt_publink_create) {
            Analytics.trackEvent("menu", "public link creation");
            final Bundle bundle = new Bundle();
            bundle.putString(FileActionsDialog.argPath, getArguments().getString("path"));
            bundle.putBoolean(FileActionsDialog.argIsFile, true);
            // Same bundle shape as the share branch below, except that the second factory argument
            // is false here and true there.
            final PublicLinkDialog publicLinkDialog = PublicLinkDialog.newInstance(bundle, false);
            publicLinkDialog.show(getFragmentManager(), null);
        } else if (itemId == R.id.opt_publink_cancel) {
            final String linkId = getPublicLinkId();
            // When no link matches the path, cancel does nothing.
            if (linkId != null) {
                final CancelLinkTask cancelLinkTask = new CancelLinkTask();
                cancelLinkTask.start(new String[]{linkId});
            }
        } else if (itemId == R.id.opt_publink_share) {
            Analytics.trackEvent("menu", "share file");
            final String linkId = getPublicLinkId();
            // With no existing link, share opens PublicLinkDialog; with one, the link id goes to
            // BrowserUtils.shareLink.
            if (linkId == null) {
                final Bundle linkBundle = new Bundle();
                linkBundle.putString(FileActionsDialog.argPath, getArguments().getString("path"));
                linkBundle.putBoolean(FileActionsDialog.argIsFile, true);
                PublicLinkDialog.newInstance(linkBundle, true).show(getFragmentManager(), null);
            } else {
                BrowserUtils.shareLink(linkId);
            }
        } else result = super.onOptionsItemSelected(item);
        return result;
    }

    /**
     * Uses the second element of ProxyService.getStatus(false) and returns the id of the first
     * file link whose name equals this page's path. Example: path "/a/b.jpg" and a link named
     * "/a/b.jpg" give that link's id. It returns null when the status is null or nothing matches.
     */
    private String getPublicLinkId() {
        final PublicLinkListStatus pls = ProxyService.getStatus(false).second;
        if (pls != null) {
            final ArrayList<PublicLinkInfo> linkList = pls.getFileLinks();
            final String path = getArguments().getString("path");
            for (final PublicLinkInfo pli : linkList) {
                if (pli.getName().equals(path)) {
                    return pli.getLinkId();
                }
            }
        }
        return null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        OnetDiscApplication.getInstance().registerLocalReceiver(receiver);
        refreshMenuItems();
    }

    final void refreshMenuItems() {
        // Inside an incoming share, all three link items are hidden whatever the link state.
        if (getArguments().getBoolean("pl.privozo.dysk.android.main.PreviewActivity.is_within_incoming_share")) {
            if (createLinkItem != null)
                createLinkItem.setVisible(false);
            if (cancelLinkItem != null)
                cancelLinkItem.setVisible(false);
            if (shareLinkItem != null)
                shareLinkItem.setVisible(false);
        } else {
            final String linkId = getPublicLinkId();
            if (linkId == null) {
                setLinkItemsVisibility(true);
            } else {
                setLinkItemsVisibility(false);
            }
        }
    }

    @Override
    public final void onPause() {
        // Unregistered before super.onPause, mirroring the registration in onResume.
        OnetDiscApplication.getInstance().unregisterLocalReceiver(receiver);
        super.onPause();
    }
}
