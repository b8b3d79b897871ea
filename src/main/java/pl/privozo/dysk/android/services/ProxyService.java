package pl.privozo.dysk.android.services;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.Triple;
import pl.privozo.dysk.android.upload.UploadItem;
import pl.privozo.dysk.android.utils.BrowserUtils;
import pl.privozo.dysk.api.FileListItem;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.MngMetaInfElemList;
import pl.privozo.dysk.api.data.response.MngFileTreeStatus;
import pl.privozo.dysk.api.data.response.PublicLinkListStatus;
import pl.privozo.dysk.api.data.response.UserQuotaStatus;
import pl.privozo.dysk.api.exception.apierror.ApiErrorException;
import pl.privozo.dysk.api.exception.apierror.authorization.AuthorizationErrorException;

/**
 * In-memory cache of the server state: the file tree, the public links and the quota. Readers get
 * the last copy at once; fetches run on one background thread and end with an ACTION_UPDATE
 * broadcast.
 */
public final class ProxyService {
    public static final String ACTION_UPDATE = "pl.privozo.dysk.android.services.ProxyService.ACTION_UPDATE";
    private static final String ROOT = "/Sky Moje Dokumenty";
    /** A cached tree older than this is fetched again by getStatus(true). */
    private static final long MAX_AGE_MS = 60000L;
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private static volatile Triple<MngFileTreeStatus, PublicLinkListStatus, MngFileTreeStatus> status =
            new Triple<MngFileTreeStatus, PublicLinkListStatus, MngFileTreeStatus>(null, null, null);
    private static volatile Pair<UserQuotaStatus, Long> quota;
    private static volatile long fetchedAt = -MAX_AGE_MS;
    private static boolean fetchPending;

    private ProxyService() {
    }

    /**
     * Starts a fresh cache for a new login.
     */
    public static synchronized void start() {
        status = new Triple<MngFileTreeStatus, PublicLinkListStatus, MngFileTreeStatus>(null, null, null);
        quota = null;
        fetchedAt = -MAX_AGE_MS;
    }

    /**
     * The cached state, never null (its parts may be). With fetch, a state not fetched in the last
     * minute (a failed attempt counts) is fetched in the background.
     */
    public static Triple<MngFileTreeStatus, PublicLinkListStatus, MngFileTreeStatus> getStatus(final boolean fetch) {
        if (fetch && SystemClock.elapsedRealtime() - fetchedAt > MAX_AGE_MS) {
            refresh();
        }
        return status;
    }

    /**
     * The last quota and the time it was fetched, or null.
     */
    public static Pair<UserQuotaStatus, Long> getQuotaStatus() {
        return quota;
    }

    /**
     * Fetches the whole tree, the links and the quota, then broadcasts ACTION_UPDATE.
     */
    public static synchronized void refresh() {
        if (fetchPending) {
            return;
        }
        fetchPending = true;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (ProxyService.class) {
                    fetchPending = false;
                }
                fetchAll();
                OnetDiscApplication.getInstance().broadcast(new Intent(ACTION_UPDATE).putExtra("extra_content_changed", true));
            }
        });
    }

    /** Fetches the tree, the links, the recent files and the quota on the worker thread. */
    private static void fetchAll() {
        fetchedAt = SystemClock.elapsedRealtime();
        try {
            final MngFileTreeStatus tree = OnetDiscApplication.apiClient.getFileTree("/", -1);
            flattenOwnRoot(tree.getElemList());
            markLoaded(tree.getElemList());
            final PublicLinkListStatus links = OnetDiscApplication.apiClient.getPublicLinks();
            final MngFileTreeStatus recent = OnetDiscApplication.apiClient.getRecentFiles();
            final UserQuotaStatus userQuota = OnetDiscApplication.apiClient.getUserQuota();
            status = new Triple<MngFileTreeStatus, PublicLinkListStatus, MngFileTreeStatus>(tree, links, recent);
            quota = new Pair<UserQuotaStatus, Long>(userQuota, System.currentTimeMillis());
        } catch (final Exception e) {
            onFailure(e);
        }
    }

    /**
     * Fetches the children of one folder into the cached tree, then broadcasts ACTION_UPDATE and
     * the global "action_subtree_updated" with the path. A folder not yet cached comes with the
     * whole tree; a folder gone from the server reloads the tree and is announced as deleted.
     */
    public static void refreshDirectory(final String path) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String deleted = null;
                try {
                    final MngFileTreeStatus subtree = OnetDiscApplication.apiClient.getFileTree(path, 1);
                    final MngFileTreeStatus tree = status.first;
                    final MngMetaInfElem elem = tree == null ? null : BrowserUtils.findByPath(tree.getElemList(), path);
                    if (elem == null) {
                        fetchAll();
                    } else {
                        final MngMetaInfElemList children = subtree.getElemList();
                        for (final MngMetaInfElem child : children.getElements()) {
                            child.setParentElement(elem);
                        }
                        elem.setChildElementList(children);
                        elem.setProperty(MngMetaInfElem.PROPERTY_DIRTY, Boolean.FALSE);
                    }
                } catch (final Exception e) {
                    if (e instanceof ApiErrorException && "P1".equals(((ApiErrorException) e).getErrorCode())) {
                        deleted = path;
                        fetchAll();
                    } else {
                        onFailure(e);
                    }
                }
                final OnetDiscApplication app = OnetDiscApplication.getInstance();
                app.broadcast(new Intent(ACTION_UPDATE).putExtra("extra_content_changed", true)
                        .putExtra("extra_del_path", deleted));
                app.sendBroadcast(new Intent("action_subtree_updated").putExtra("search_extra_dest_path", path)
                        .setPackage(app.getPackageName()));
            }
        });
    }

    /**
     * Adds a row for each queued or running upload.
     */
    public static void addPendingItems(final ArrayList<FileListItem> items) {
        for (final UploadItem item : FileSkipFilter.getQueue()) {
            items.add(new FileListItem(item.file, item.remoteDir + "/" + item.file.getName()));
        }
    }

    /**
     * A refused session goes to the api client on the main thread: its listeners (the resumed
     * screen) return to login.
     */
    static void onFailure(final Exception e) {
        if (e instanceof AuthorizationErrorException) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    OnetDiscApplication.apiClient.handleAuthorizationError((AuthorizationErrorException) e);
                }
            });
        }
    }

    /**
     * The server lists the own root folder beside the incoming shares; the browser's top level is
     * the own root's content beside the incoming shares.
     */
    private static void flattenOwnRoot(final MngMetaInfElemList top) {
        final ArrayList<MngMetaInfElem> elems = top.getElements();
        for (int i = 0; i < elems.size(); i++) {
            if (ROOT.equals(elems.get(i).getStringProperty(MngMetaInfElem.PROPERTY_FULL_NAME))) {
                final MngMetaInfElemList own = elems.remove(i).getChildElementList();
                if (own != null) {
                    for (final MngMetaInfElem child : own.getElements()) {
                        child.setParentElement(null);
                    }
                    elems.addAll(i, own.getElements());
                }
                return;
            }
        }
    }

    /** A full-depth fetch loads every folder's children. */
    private static void markLoaded(final MngMetaInfElemList list) {
        if (list == null) {
            return;
        }
        for (final MngMetaInfElem elem : list.getElements()) {
            if (elem.isDir()) {
                elem.setProperty(MngMetaInfElem.PROPERTY_DIRTY, Boolean.FALSE);
                markLoaded(elem.getChildElementList());
            }
        }
    }
}
