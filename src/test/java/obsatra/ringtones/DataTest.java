/*
 * Checks data handling away from the screens: Ringtone's parcel round trip, Utils' private JSON
 * parsers called through reflection, the category-name lookup, and the null or zero answers Utils
 * and SiteUtils give when the server can't be reached. The last test runs its live calls first and
 * only then cuts the connection by changing a system property, so the order of its steps matters.
 */
package obsatra.ringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.Test;

/** Ringtone's parcel, Utils' parsers and category ids, and what Utils gives when the server is gone. */
public class DataTest extends AppHarness {

    @Test
    public void parcelKeepsEveryFieldInOrder() {
        // Every value goes in as a string. The round trip shows id, average rating, votes and my
        // rating come back typed: "7" becomes 7, "3.5" becomes 3.5f and "2" becomes 2f.
        Ringtone r = new Ringtone("7", "Title", "Artist", "file.mp3", "icon.png", "12", "3.5", "4", "user", "Rock", "2", "Nice");
        Parcel p = Parcel.obtain();
        r.writeToParcel(p, 0);
        // Rewinds before reading; without it createFromParcel would start at the end of the
        // written data.
        p.setDataPosition(0);
        Ringtone back = Ringtone.CREATOR.createFromParcel(p);
        assertArrayEquals(new Object[] { 7, "Title", "Artist", "file.mp3", "icon.png", "12", 3.5f, 4, "user", "Rock", 2f, "Nice" },
                new Object[] { back.getId(), back.getTitle(), back.getArtist(), back.getRingtone(), back.getThumbnail(),
                        back.getDownloadCount(), back.getAvgRating(), back.getTotalVotes(), back.getUsername(),
                        back.getCategoryName(), back.getMyRating(), back.getMyComment() });
    }

    @SuppressWarnings("unchecked")
    static <T> ArrayList<T> parse(String method, String json) throws Exception {
        // The parsers are private static methods taking one String. setAccessible allows the call,
        // and invoke takes null as the target because they are static.
        Method m = Utils.class.getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        return (ArrayList<T>) m.invoke(null, json);
    }

    @Test
    public void parsersKeepWhatCameBeforeABrokenRecord() throws Exception {
        String good = "{\"id\":3,\"title\":\"T\",\"artist\":\"A\",\"user_name\":\"u\",\"ringtone\":\"f.mp3\",\"thumbnail\":\"i.png\","
                + "\"download_count\":\"9\",\"category_name\":\"Pop\",\"avg_rating\":2.5,\"total_votes\":2}";
        // A record without its fields ends the parse. Only the good record before it is kept, and
        // the identical one after it is lost.
        ArrayList<Ringtone> tones = parse("parseRingtones", "{\"ringtones\":[" + good + ",{\"id\":4}," + good + "]}");
        assertEquals(1, tones.size());
        // toString joins title, artist, download count and average rating with " - ".
        assertEquals("T - A - 9 - 2.5", tones.get(0).toString());
        // Text that is not JSON, or JSON without a "ringtones" array, gives an empty list rather
        // than null or an exception.
        assertEquals(0, parse("parseRingtones", "not json").size());
        assertEquals(0, parse("parseRingtones", "{\"other\":[]}").size());

        ArrayList<Comment> comments = parse("parseComments",
                "{\"comments\":[{\"username\":\"u\",\"cts\":\"2026-01-01\",\"comment\":\"hi\"},{\"username\":\"v\"}]}");
        assertEquals(1, comments.size());
        assertEquals("hi", comments.get(0).body);
        assertEquals(0, parse("parseComments", "").size());
    }

    @Test
    public void categoryIdsDefaultToZero() {
        // Names map to fixed ids and are matched exactly, including the & and / in "R&B/Soul"; an
        // unknown name gives "0".
        assertEquals("12", Utils.getCategoryId("Rock"));
        assertEquals("13", Utils.getCategoryId("R&B/Soul"));
        assertEquals("0", Utils.getCategoryId("Polka"));
    }

    @Test
    public void answersWithoutAServerAreNullOrZero() {
        // Run while the server is reachable: 19 categories, and no latest comment because none was
        // added in this test.
        assertEquals(19, Utils.getCategories().size());
        assertNull(Utils.getLatestComment(1));
        System.setProperty("http.proxyPort", "1"); // nothing listens there
        assertNull(Utils.getCategories());
        assertNull(Utils.getFeatured());
        assertNull(Utils.login("demo@tonesite.test", "secret123"));
        // SiteUtils answers 0 rather than null for its numeric values.
        assertEquals(0, SiteUtils.getLatestVersion());
        assertEquals(0, SiteUtils.getUploadFlag());
    }
}
