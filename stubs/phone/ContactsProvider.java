/*
 * Stand-in for the phone's contacts provider (com.android.contacts), which the Robolectric phone
 * lacks: one in-memory table of contacts with the columns the contact picker reads and writes.
 * The start and the tests register it.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

public class ContactsProvider extends ContentProvider {
    /** One open database for the process; each new provider starts it empty. */
    private static SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        if (db == null)
            db = SQLiteDatabase.create(null);
        db.execSQL("DROP TABLE IF EXISTS contacts");
        db.execSQL("CREATE TABLE contacts (" + Contacts._ID + " INTEGER PRIMARY KEY, "
                + Contacts.DISPLAY_NAME + " TEXT, " + Contacts.STARRED + " INTEGER DEFAULT 0, "
                + Contacts.CUSTOM_RINGTONE + " TEXT)");
        return true;
    }

    /** The selection, narrowed to the contact that a contacts/ID uri names. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2)
            return selection;
        String byId = Contacts._ID + "=" + ContentUris.parseId(uri);
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return db.query("contacts", projection, where(uri, selection), args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(Contacts.CONTENT_URI, db.insert("contacts", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("contacts", values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("contacts", where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().size() < 2 ? Contacts.CONTENT_TYPE : Contacts.CONTENT_ITEM_TYPE;
    }
}
