// Stand-in for the in-house GlideHelper: loads the picture with a given content hash (lowercase hex MD5) from its copy on the device, else from the drive server, into an ImageView.
package pl.droidsonroids.imagehelpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.privozo.dysk.android.OnetDiscApplication;
import pl.privozo.dysk.android.services.ProxyService;
import pl.privozo.dysk.api.data.common.MngMetaInfElem;
import pl.privozo.dysk.api.data.common.MngMetaInfElemList;
import pl.privozo.dysk.api.data.response.MngFileTreeStatus;
import pl.privozo.dysk.api.transfer.TransferProgressListener;

/**
 * Copies are looked for in the Download, DCIM and Pictures folders, where the app saves downloads
 * and the camera keeps the photos that get uploaded. Each image file's hash is computed once (per
 * size and modification time). A picture with no copy is fetched once through the app's client, by
 * the path the cached file tree gives that hash, into the cache folder. The target is cleared when a load starts and shows the picture,
 * scaled down to the view (thumbnail) or the screen (full size), when it is found; a later load
 * into the same view wins.
 */
public final class GlideHelper {
    private static final GlideHelper INSTANCE = new GlideHelper();
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
    private static final int MAX_DEPTH = 3;
    private static final long RESCAN_INTERVAL_MS = 10000;
    private static final int DEFAULT_THUMBNAIL_PX = 256;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(final String key, final Bitmap value) {
            return value.getByteCount();
        }
    };
    /** Main thread only: the last request of each view. */
    private final WeakHashMap<ImageView, String> requests = new WeakHashMap<>();
    /** Worker thread only: hash of each file seen (keyed by path, size and time), and its reverse. */
    private final Map<String, String> hashByFile = new HashMap<>();
    private final Map<String, File> fileByHash = new HashMap<>();
    private long lastScan = -RESCAN_INTERVAL_MS;

    private GlideHelper() {
    }

    public static GlideHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @param fullSize scale to the screen rather than to sizeView
     * @param sizeView the view whose size a thumbnail is scaled to
     */
    public void loadImage(final String hash, final boolean fullSize, final ImageView target, final View sizeView) {
        final String key = hash.toLowerCase(Locale.US) + (fullSize ? "/full" : "/thumb");
        requests.put(target, key);
        final Bitmap cached = memory.get(key);
        if (cached != null) {
            target.setImageBitmap(cached);
            return;
        }
        target.setImageDrawable(null);
        final Context context = target.getContext().getApplicationContext();
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int viewSize = Math.max(sizeView.getWidth(), sizeView.getHeight());
        final int limit = fullSize ? Math.max(metrics.widthPixels, metrics.heightPixels)
                : (viewSize > 0 ? viewSize : DEFAULT_THUMBNAIL_PX);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                File file = find(hash.toLowerCase(Locale.US));
                if (file == null) {
                    file = fetch(hash.toLowerCase(Locale.US), context);
                }
                final Bitmap bitmap = file == null ? null : decode(file, limit);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            memory.put(key, bitmap);
                        }
                        if (key.equals(requests.get(target))) {
                            requests.remove(target);
                            if (bitmap != null) {
                                target.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        });
    }

    private File find(final String hash) {
        File file = fileByHash.get(hash);
        if (file != null && file.isFile() && hash.equals(hashByFile.get(fileKey(file)))) {
            return file;
        }
        // A burst of misses (a grid of pictures with no copy) costs one scan.
        if (SystemClock.elapsedRealtime() - lastScan < RESCAN_INTERVAL_MS) {
            return null;
        }
        lastScan = SystemClock.elapsedRealtime();
        fileByHash.clear();
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), 0);
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), 0);
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 0);
        return fileByHash.get(hash);
    }

    /** Downloads the listed file with this hash into the cache folder; null when none is listed or it fails. */
    private File fetch(final String hash, final Context context) {
        final MngFileTreeStatus tree = ProxyService.getStatus(false).first;
        final String path = tree == null ? null : pathOf(tree.getElemList(), hash);
        if (path == null) {
            return null;
        }
        final File dir = new File(context.getCacheDir(), "glide");
        final File file = new File(dir, hash);
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            OnetDiscApplication.apiClient.downloadFile(path, out, new TransferProgressListener() {
                public void onStart(final long total) { }
                public void onProgress(final long deltaCount) { }
                public void onComplete() { }
                public void onCancel() { }
                public void onFailure() { }
            });
        } catch (final Exception e) {
            file.delete();
            return null;
        }
        fileByHash.put(hash, file);
        hashByFile.put(fileKey(file), hash);
        return file;
    }

    private static String pathOf(final MngMetaInfElemList list, final String hash) {
        for (final MngMetaInfElem elem : list.getElements()) {
            final MngMetaInfElemList children = elem.getChildElementList();
            final String found = children == null ? null : pathOf(children, hash);
            if (found != null) {
                return found;
            }
            if (elem.isFile() && hash.equalsIgnoreCase(elem.getStringProperty(MngMetaInfElem.PROPERTY_HASH))) {
                return elem.getStringProperty("name");
            }
        }
        return null;
    }

    private void scan(final File dir, final int depth) {
        final File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (final File child : children) {
            if (child.isDirectory()) {
                if (depth < MAX_DEPTH) {
                    scan(child, depth + 1);
                }
            } else if (isImage(child.getName())) {
                final String key = fileKey(child);
                String hash = hashByFile.get(key);
                if (hash == null) {
                    hash = md5(child);
                    if (hash == null) {
                        continue;
                    }
                    hashByFile.put(key, hash);
                }
                fileByHash.put(hash, child);
            }
        }
    }

    private static String fileKey(final File file) {
        return file.getPath() + '|' + file.length() + '|' + file.lastModified();
    }

    private static boolean isImage(final String name) {
        final String lower = name.toLowerCase(Locale.US);
        for (final String ext : IMAGE_EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    private static String md5(final File file) {
        try (InputStream in = new FileInputStream(file)) {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            final byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            final StringBuilder hex = new StringBuilder(32);
            for (final byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (final IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Decodes with the largest power-of-two reduction that keeps the longer side at least limit
     * (the whole picture when it is smaller).
     */
    private static Bitmap decode(final File file, final int limit) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(file, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= limit) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decodeStream(file, options);
    }

    private static Bitmap decodeStream(final File file, final BitmapFactory.Options options) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (final IOException e) {
            return null;
        }
    }
}
