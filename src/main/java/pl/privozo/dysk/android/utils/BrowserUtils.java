package pl.privozo.dysk.android.utils;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.util.Locale;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.activities.ShareActivity;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.MngMetaInfElemList;
import pl.privozo.dysk.play.R;

/**
 * Helpers for intents, links, the network state and paths of the cached tree. Safe from any thread.
 */
public final class BrowserUtils {
    public static final Integer ACCEPTED_STATE = MngMetaInfElem.SHARE_STATE_ACCEPTED;

    private BrowserUtils() {
    }

    /** Starts the activity from the application context; no matching app shows anfe. */
    public static void startActivity(final Intent intent) {
        try {
            OnetDiscApplication.getInstance().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (final ActivityNotFoundException e) {
            OnetDiscApplication.showToast(R.string.anfe);
        }
    }

    public static void openUrl(final String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The public address of a link id, on the drive server. */
    private static String linkUrl(final String linkId) {
        return OnetDiscApplication.apiClient.connection.getConfig().baseUrl + "/p/" + linkId;
    }

    /** Offers the link to other apps; the marker stops it coming back to ShareActivity. */
    public static void shareLink(final String linkId) {
        final Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, linkUrl(linkId))
                .putExtra(ShareActivity.LOOP_MARKER_KEY, ShareActivity.LOOP_MARKER_KEY);
        startActivity(Intent.createChooser(send, OnetDiscApplication.getInstance().getString(R.string.ChooseApp)));
    }

    public static void copyLink(final String linkId) {
        final ClipboardManager clipboard = (ClipboardManager) OnetDiscApplication.getInstance()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(linkId, linkUrl(linkId)));
    }

    private static NetworkInfo activeNetwork() {
        return ((ConnectivityManager) OnetDiscApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
    }

    public static boolean isOffline() {
        final NetworkInfo info = activeNetwork();
        return info == null || !info.isConnected();
    }

    /** A Play SIM: 15 digits starting with 26006. */
    public static boolean isSupportedImsi(final String imsi) {
        return imsi != null && imsi.matches("26006\\d{10}");
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Loads the cached tree before files are picked for upload. */
    public static void prepareUpload() {
        prepareForShare();
    }

    /** Loads the cached tree for the folder chooser. */
    public static void prepareForShare() {
        ProxyService.getStatus(true);
    }

    public static String getMimeType(final String name) {
        final String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(name, "/"));
        final String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        return mime == null ? "application/octet-stream" : mime;
    }

    public static String getFileName(final String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean isPathPrefix(final String prefix, final String path) {
        return path.equals(prefix) || path.startsWith(prefix + "/");
    }

    /**
     * Walks the segments of a path split at "/" down from a top-level element: an own folder
     * ("", "Sky Moje Dokumenty", top, ...) from segment 3, an incoming share relative to its
     * directory ("", top, ...) from segment 2. Null when a segment is missing.
     */
    public static MngMetaInfElem findElement(final String[] segments, final boolean relToDir, final MngMetaInfElem top) {
        MngMetaInfElem elem = top;
        String path = top.getStringProperty(MngMetaInfElem.PROPERTY_FULL_NAME);
        for (int i = relToDir ? 2 : 3; i < segments.length && elem != null; i++) {
            path = path + "/" + segments[i];
            final MngMetaInfElemList children = elem.getChildElementList();
            elem = children == null ? null : children.getElemByFullName(path);
        }
        return elem;
    }

    /** The element with this full name anywhere in the tree, or null. */
    public static MngMetaInfElem findByPath(final MngMetaInfElemList list, final String path) {
        if (list == null) {
            return null;
        }
        for (final MngMetaInfElem elem : list.getElements()) {
            final String name = elem.getStringProperty(MngMetaInfElem.PROPERTY_FULL_NAME);
            if (path.equals(name)) {
                return elem;
            }
            if (name != null && path.startsWith(name + "/")) {
                return findByPath(elem.getChildElementList(), path);
            }
        }
        return null;
    }

    /** No upload now: offline or no session. */
    public static boolean isUploadBlocked() {
        return isOffline() || !OnetDiscApplication.apiClient.isAuthenticated();
    }

    /** Wi-Fi only mode may send: the network is not metered. */
    public static boolean isRestrictedModeAllowed() {
        return !((ConnectivityManager) OnetDiscApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))
                .isActiveNetworkMetered();
    }

    /**
     * Hands the network state on to the api client (its upload policy) and restores the session
     * from the remembered token when it is not active.
     */
    public static void refreshState() {
        OnetDiscApplication.apiClient.setNetworkState(!isOffline(), isRestrictedModeAllowed());
        OnetDiscApplication.apiClient.isActive(true);
    }
}
