/*
 * Serves MediaStore's authority in tests from an in-memory SQLite database with an images table
 * and a video table. install registers the provider with Robolectric and must run before add. add
 * writes the file, then inserts its row through the app's content resolver. insert notifies
 * observers of the table URI, which is how code watching the media store learns of new files.
 * delete and update change nothing and return 0.
 */
package pl.privozo.dysk.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The media store for tests: images and videos in SQLite, queried with the caller's selection. */
public final class TestMediaStore extends ContentProvider {
    /**
     * The database is created in onCreate and lives in memory only, so it is empty whenever the
     * provider is created again.
     */
    private SQLiteDatabase db;

    public static void install() {
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Writes the file and lists it as taken at takenMs; a change notice follows. */
    public static File add(final Uri table, final File file, final byte[] content, final long takenMs,
                           final String mime) throws IOException {
        // The file must have a parent directory; mkdirs lets writing into a new folder such as
        // DCIM/Camera succeed.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.SIZE, content.length);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, takenMs);
        // DATE_TAKEN is kept in milliseconds and DATE_ADDED in seconds, so a takenMs of 61,500
        // stores 61 as date_added.
        values.put(MediaStore.MediaColumns.DATE_ADDED, takenMs / 1000);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        OnetDiscApplication.getInstance().getContentResolver().insert(table, values);
        return file;
    }

    @Override
    public boolean onCreate() {
        // A null path opens an in-memory database.
        db = SQLiteDatabase.create(null);
        for (final String table : new String[]{"images", "video"}) {
            // The column names are the values of the MediaStore column constants that add uses, so
            // the ContentValues keys map directly onto the columns.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, description TEXT,"
                    + " _size INTEGER, datetaken INTEGER, date_added INTEGER, mime_type TEXT)");
        }
        return true;
    }

    private static String table(final Uri uri) {
        // The table is the second path segment: "images" for the images content URI and "video"
        // for the video one. A URI with fewer than two segments throws.
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] args,
                        final String order) {
        // The caller's selection and arguments go straight to SQLite, with no grouping.
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row cannot be inserted, and the returned URI
        // then ends in -1.
        final long id = db.insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] args) {
        return 0;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] args) {
        return 0;
    }
}
