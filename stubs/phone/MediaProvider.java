/*
 * Stand-in for the phone's media provider (content://media) as a phone of the app's era has it:
 * an app may name a row's file in _data. Robolectric's own media provider refuses that, as a
 * scoped-storage phone does. One in-memory table of audio rows; a row's content is its file.
 * The start and the tests register it.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Audio.Media;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaProvider extends ContentProvider {
    /** One open database for the process; each new provider starts it empty. */
    private static SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        if (db == null)
            db = SQLiteDatabase.create(null);
        db.execSQL("DROP TABLE IF EXISTS audio");
        db.execSQL("CREATE TABLE audio (" + Media._ID + " INTEGER PRIMARY KEY, " + Media.DATA + " TEXT, "
                + Media.TITLE + " TEXT, " + Media.SIZE + " INTEGER, " + Media.MIME_TYPE + " TEXT, "
                + Media.ARTIST + " TEXT, " + Media.IS_RINGTONE + " INTEGER, " + Media.IS_NOTIFICATION + " INTEGER, "
                + Media.IS_ALARM + " INTEGER, " + Media.IS_MUSIC + " INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return db.query("audio", projection, Media._ID + "=?", new String[] { uri.getLastPathSegment() }, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return column(uri, Media.MIME_TYPE);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = column(uri, Media.DATA);
        if (path == null)
            throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private String column(Uri uri, String column) {
        try (Cursor c = query(uri, new String[] { column }, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
