/*
 * Drives the rating and comment screens from a downloaded tone's details list. Each flow taps a
 * row, starts the activity its intent names and acts in it, then hands the result back to the
 * details screen through receiveResult. Outcomes are checked in the downloads provider, the
 * harness server's tone record and the redrawn rows, with Phone.waitFor covering work done off the
 * main thread.
 */
package obsatra.ringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;

import obsatra.ringtones.db.Downloads;

/** Rating and commenting, and the details screen's rows and stars. */
public class ReviewTest extends AppHarness {

    /**
     * Reads one column from the first row the downloads provider returns. The tests call it after
     * downloading a single tone, so that row is the tone's, and it relies on at least one row
     * existing.
     */
    static String myRow(String column) {
        android.database.Cursor c = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .query(Downloads.Download.ALL_DOWNLOADS_URI, new String[] { column }, null, null, null);
        c.moveToFirst();
        return c.getString(0);
    }

    @Test
    public void ratingIsKeptSentAndShownInMyReview() throws Exception {
        DownloadTest.downloaded(0);
        RingtoneView view = BrowseTest.details(0);
        ListView list = view.findViewById(R.id.detail_list);
        // Row 1 of a downloaded tone's details list opens Rating and row 2 opens EnterComment,
        // both under the My review header at row 0.
        tap(list, 1);
        Intent ask = next(view);
        Rating rating = start(Rating.class, ask);
        ((RatingBar) rating.findViewById(R.id.ratingbar)).setRating(4);
        // Cleared just before the click so the check below sees only what rating itself recorded,
        // which must be nothing.
        mainThreadFetches.clear();
        rating.findViewById(R.id.rateBtn).performClick();

        assertEquals("[]", mainThreadFetches.toString());
        assertEquals("4", myRow(Downloads.Download.MY_RATING));
        // The tone reaches 5 votes and a sum of 22, so the four earlier votes summed to 18 and the
        // new 4 was added once.
        Phone.waitFor(() -> server.tones.get(0).votes == 5);
        assertEquals(22, server.tones.get(0).ratingSum);
        // Hands Rating's result to the details screen as the framework would, then polls row 1's
        // stars until they show 4.
        shadowOf(view).receiveResult(ask, Activity.RESULT_OK, shadowOf(rating).getResultIntent());
        Phone.waitFor(() -> ((RatingBar) list.getAdapter().getView(1, null, list).findViewById(R.id.ratingbar)).getRating() == 4f);

        tap(list, 1);
        Rating again = start(Rating.class, next(view));
        // Reopening the rating screen starts from the stored 4 stars and shows their word.
        assertEquals(4f, ((RatingBar) again.findViewById(R.id.ratingbar)).getRating(), 0f);
        assertEquals("Above Average", ((TextView) again.findViewById(R.id.ratingText)).getText());
    }

    @Test
    public void ratingWordsFollowTheStars() {
        Rating rating = start(Rating.class, new Intent().putExtra("id", 1));
        RatingBar bar = rating.findViewById(R.id.ratingbar);
        String[] words = new String[5];
        for (int stars = 1; stars <= 5; stars++) {
            bar.setRating(stars);
            words[stars - 1] = ((TextView) rating.findViewById(R.id.ratingText)).getText().toString();
        }
        assertArrayEquals(new String[] { "Poor", "Below Average", "Average", "Above Average", "Excellent" }, words);
    }

    @Test
    public void commentIsKeptSentAndShownInMyReview() throws Exception {
        DownloadTest.downloaded(0);
        RingtoneView view = BrowseTest.details(0);
        ListView list = view.findViewById(R.id.detail_list);
        tap(list, 2);
        Intent ask = next(view);
        EnterComment enter = start(EnterComment.class, ask);
        // The username goes into preferences before OK so the comment sent carries it; the server
        // entry holds it in slot 0 and the text in slot 2.
        enter.getSharedPreferences("com.obsatra.prefs", 0).edit().putString("username", "demouser").commit();
        ((EditText) enter.findViewById(R.id.commentText)).setText("Wakes me up nicely");
        enter.findViewById(R.id.okayBtn).performClick();

        assertEquals("Wakes me up nicely", myRow(Downloads.Download.MY_COMMENT));
        assertArrayEquals(new String[] { "demouser", "Wakes me up nicely" },
                new String[] { server.tones.get(0).comments.get(0)[0], server.tones.get(0).comments.get(0)[2] });
        shadowOf(view).receiveResult(ask, Activity.RESULT_OK, shadowOf(enter).getResultIntent());
        Phone.waitFor(() -> BrowseTest.text(list.getAdapter().getView(2, null, list), R.id.row_text).equals("Wakes me up nicely"));
    }

    @Test
    public void downloadedDetailsRowsOpenWhatTheyName() throws Exception {
        DownloadTest.downloaded(0);
        RingtoneView view = BrowseTest.details(0);
        ListView list = view.findViewById(R.id.detail_list);
        String[] headers = { "My review", "Info", "Comments", "About ringtone" };
        int[] headerAt = { 0, 3, 5, 8 };
        for (int i = 0; i < 4; i++) {
            assertEquals(headers[i], list.getAdapter().getItem(headerAt[i]));
            assertEquals(false, list.getAdapter().isEnabled(headerAt[i]));
        }
        String[] opens = { "AllComments", "MoreRingtoneView artist", "MoreRingtoneView username", "CategoryTabView null" };
        int[] rows = { 7, 9, 10, 11 };
        for (int i = 0; i < rows.length; i++) {
            tap(list, rows[i]);
            Intent intent = next(view);
            // Short class names inside the package start with a dot, dropped here. After the first
            // row the opt extra is appended, and a missing extra prints as null, as for the
            // category row.
            String opened = intent.getComponent().getShortClassName().substring(1)
                    + (i > 0 ? " " + intent.getStringExtra("opt") : "");
            assertEquals(opens[i], opened);
        }
    }

    @Test
    public void starsShowWholeAndHalfRatings() {
        int[][] expected = { // per featured ringtone: 4.5, 4.5 and 0 stars
                { R.drawable.green, R.drawable.green, R.drawable.green, R.drawable.green, R.drawable.halfgreen },
                { R.drawable.green, R.drawable.green, R.drawable.green, R.drawable.green, R.drawable.halfgreen },
                { R.drawable.grey, R.drawable.grey, R.drawable.grey, R.drawable.grey, R.drawable.grey } };
        int[] ids = { R.id.s1, R.id.s2, R.id.s3, R.id.s4, R.id.s5 };
        // With 2 votes a sum of 8 is exactly 4.0 stars, so the fifth star turns grey instead of
        // half, while tone 0 keeps its 4.5.
        server.tones.get(1).ratingSum = 8; // 4 stars from 2 votes
        expected[1][4] = R.drawable.grey;
        for (int r = 0; r < 3; r++) {
            RingtoneView view = BrowseTest.details(r);
            int[] shown = new int[5];
            for (int s = 0; s < 5; s++)
                shown[s] = shadowOf(view.findViewById(ids[s]).getBackground()).getCreatedFromResId();
            assertArrayEquals(expected[r], shown);
        }
    }
}
