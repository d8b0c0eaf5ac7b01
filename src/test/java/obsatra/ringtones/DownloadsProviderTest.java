/*
 * Reaches the downloads provider only through a ContentResolver. It checks uri matching, default
 * column values, sort order, MIME types, and which uris accept insert, update and delete. The
 * class runs on the plain Robolectric runner rather than AppHarness, so the provider used is the
 * one the manifest registers. The helpers build item uris from the collection uri plus a ringtone
 * id, and read a whole row as strings.
 */
package obsatra.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obsatra.ringtones.db.Downloads;
import obsatra.ringtones.db.Downloads.Download;

/** The downloads provider as the manifest registers it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsProviderTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its resolver from that test's
     * application.
     */
    final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    Uri item(String id) {
        return Uri.withAppendedPath(Download.ALL_DOWNLOADS_URI, id);
    }

    /**
     * The title is left out when null, so the provider's default applies.
     */
    Uri insert(String id, String title) {
        ContentValues values = new ContentValues();
        values.put(Download.RINGTONE_ID, id);
        if (title != null)
            values.put(Download.TITLE, title);
        return resolver.insert(item(id), values);
    }

    /**
     * Returns null when the uri matches no row. Otherwise it returns every projection column as a
     * string: index 1 is the ringtone id and 2 the title.
     */
    String[] row(Uri uri) {
        Cursor c = resolver.query(uri, Downloads.DOWNLOADS_PROJECTION, null, null, null);
        if (!c.moveToFirst())
            return null;
        String[] row = new String[c.getColumnCount()];
        for (int i = 0; i < row.length; i++)
            row[i] = c.getString(i);
        return row;
    }

    @Test
    public void insertFillsDefaultsAndAnswersTheItemUri() {
        // Insert answers with the item uri for the id it stored.
        assertEquals(item("42"), insert("42", null));
        String[] row = row(item("42"));
        assertEquals("42", row[1]);
        assertEquals("42", row[2]); // the title defaults to the uri's last segment
        for (int i = 3; i < row.length; i++)
            assertEquals(Downloads.DOWNLOADS_PROJECTION[i], "", row[i]);
        // The collection uri refuses insert; only an item uri is accepted.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(Download.ALL_DOWNLOADS_URI, new ContentValues()));
    }

    @Test
    public void collectionListsByTitleAndItemFindsOne() {
        insert("1", "Zebra");
        insert("2", "Apple");
        // The collection query sorts by title, so Apple comes first although it was inserted
        // second.
        Cursor all = resolver.query(Download.ALL_DOWNLOADS_URI, new String[] { Download.TITLE }, null, null, null);
        all.moveToFirst();
        assertEquals("Apple", all.getString(0));
        assertEquals(2, all.getCount());
        assertEquals(1, resolver.query(Download.ALL_DOWNLOADS_URI, null, "title=?", new String[] { "Zebra" }, null).getCount());
        assertEquals("Zebra", row(item("1"))[2]);
        assertEquals(null, row(item("3")));
        assertEquals("vnd.obsatra.cursor.item/vnd.obsatra.downloads", resolver.getType(item("1")));
        assertEquals("vnd.obsatra.cursor.dir/vnd.obsatra.downloads", resolver.getType(Download.ALL_DOWNLOADS_URI));
    }

    @Test
    public void updateOnlyThroughTheCollection() {
        insert("7", "Seven");
        insert("8", "Eight");
        ContentValues values = new ContentValues();
        values.put(Download.MY_RATING, "5");
        // The selection matches ringtone 7 alone, so one row changes; column 11 of the row is my
        // rating.
        assertEquals(1, resolver.update(Download.ALL_DOWNLOADS_URI, values, "ringtone_id=7", null));
        assertEquals("5", row(item("7"))[11]);
        assertEquals("", row(item("8"))[11]);
        // Update through an item uri is refused.
        assertThrows(IllegalArgumentException.class, () -> resolver.update(item("7"), values, null, null));
    }

    @Test
    public void deleteByItemSelectionOrEverything() {
        insert("1", "One");
        insert("2", "Two");
        insert("3", "Three");
        assertEquals(1, resolver.delete(item("2"), null, null));
        assertEquals(null, row(item("2")));
        // An item uri combined with a selection is refused with UnsupportedOperationException
        // rather than IllegalArgumentException.
        assertThrows(UnsupportedOperationException.class, () -> resolver.delete(item("1"), "title=?", new String[] { "One" }));
        assertEquals(1, resolver.delete(Download.ALL_DOWNLOADS_URI, "ringtone_id=?", new String[] { "1" }));
        assertEquals("Three", row(item("3"))[2]);
        // Deleting notifies observers of the collection uri.
        assertTrue(shadowOf(resolver).getNotifiedUris().stream().anyMatch(n -> n.uri.equals(Download.ALL_DOWNLOADS_URI)));
        // A null selection deletes every remaining row, and only row 3 is left, so the count is 1.
        assertEquals(1, resolver.delete(Download.ALL_DOWNLOADS_URI, null, null));
        assertFalse(resolver.query(Download.ALL_DOWNLOADS_URI, null, null, null, null).moveToFirst());
    }

    @Test
    public void unknownUrlsAreRefused() {
        Uri unknown = Uri.parse("content://" + Downloads.DOWNLOADS_AUTHORITY + "/other");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
        // An item uri whose id matches no row deletes nothing instead of throwing.
        assertTrue(resolver.delete(item("nothing"), null, null) == 0);
    }
}
