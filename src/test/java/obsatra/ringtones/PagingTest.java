/*
 * Checks the ten-row paging that MoreRingtoneView, SearchResults and DownloadsActivity share.
 * pages takes a screen through its first load, next, next again and prev, waiting each time for
 * the progress dialog of any fetch. It records row count and page label per step: "10@1 3@2 3@2
 * 10@1" means ten rows on page one, three on page two, staying there when no further page exists,
 * then back. Setup uploads tones through the harness's server or inserts rows into the downloads
 * provider directly.
 */
package obsatra.ringtones;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import obsatra.ringtones.db.Downloads;

/** The paging of MoreRingtoneView, SearchResults and DownloadsActivity: 13 items, 10 a page. */
public class PagingTest extends AppHarness {

    /** Pages with next, next (already on the last page) and prev; returns "rows@page" for each. */
    static String pages(Activity screen) {
        ListView list = screen.findViewById(R.id.ringtone_list);
        TextView page = screen.findViewById(R.id.page_num);
        StringBuilder seen = new StringBuilder();
        // Step 0 clicks nothing and only waits for the first load.
        int[] steps = { 0, R.id.next, R.id.next, R.id.prev };
        for (int step : steps) {
            // If the click leaves the same latest dialog, no fetch started (as on the last page)
            // and there is nothing to wait for; a new dialog means a fetch to wait out.
            Dialog before = ShadowDialog.getLatestDialog();
            if (step != 0)
                screen.findViewById(step).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            if (step == 0 || progress != before)
                Phone.waitFor(() -> !progress.isShowing());
            seen.append(list.getAdapter().getCount()).append('@').append(page.getText()).append(' ');
        }
        // trim drops the space after the last entry.
        return seen.toString().trim();
    }

    static void uploadEleven() throws Exception {
        // Together with the tones demouser already has, these make the 13 the asserted pages show.
        for (int i = 0; i < 11; i++)
            upload("Pager " + i, "Pager Band", "12");
    }

    @Test
    public void moreRingtonesPagesByFullPages() throws Exception {
        uploadEleven();
        Intent byUser = new Intent().putExtra("opt", "username").putExtra("value", "demouser");
        assertEquals("10@1 3@2 3@2 10@1", pages(start(MoreRingtoneView.class, byUser)));

        Intent nobody = new Intent().putExtra("opt", "artist").putExtra("value", "Nobody At All");
        ListView empty = start(MoreRingtoneView.class, nobody).findViewById(R.id.ringtone_list);
        // A query with no rows still shows progress; once it closes, the adapter is set and empty.
        Phone.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, empty.getAdapter().getCount());
    }

    /** Presses a paging button and waits for its fetch. */
    static void press(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // The latest dialog after the click is the fetch's progress dialog; once it hides, the
        // fetch has ended, whether it worked or failed.
        Dialog progress = ShadowDialog.getLatestDialog();
        Phone.waitFor(() -> !progress.isShowing());
    }

    @Test
    public void aFailedPageKeepsTheListAndItsPageNumber() throws Exception {
        uploadEleven();
        String port = System.getProperty("http.proxyPort");
        MoreRingtoneView more = start(MoreRingtoneView.class, new Intent().putExtra("opt", "username").putExtra("value", "demouser"));
        ListView list = more.findViewById(R.id.ringtone_list);
        Phone.waitFor(() -> list.getAdapter() != null);
        System.setProperty("http.proxyPort", "1"); // the server is out of reach
        press(more, R.id.next);
        // The failed page left the first page's rows, so tapping row 0 still opens the tone shown
        // there.
        tap(list, 0);
        assertEquals(BrowseTest.rowTitle(list, 0), ((Ringtone) next(more).getParcelableExtra("ringtone")).getTitle());
        System.setProperty("http.proxyPort", port);
        // With the port restored the same press reaches page 2, which shows the failed press did
        // not advance the page number.
        press(more, R.id.next);
        assertEquals("3@2", list.getAdapter().getCount() + "@" + ((TextView) more.findViewById(R.id.page_num)).getText());
    }

    @Test
    public void searchStaysOnTheLastFullPage() throws Exception {
        // Exactly ten hits fill one page, so next finds nothing further.
        for (int i = 0; i < 10; i++)
            upload("Pager " + i, "Pager Band", "12");
        SearchResults results = start(SearchResults.class, new Intent().putExtra("search_string", "pager"));
        ListView list = results.findViewById(R.id.ringtone_list);
        Phone.waitFor(() -> list.getAdapter() != null);
        press(results, R.id.next);
        Phone.waitFor(() -> dialog() != null && dialogText().startsWith("Info / No result found!"));
        // The empty answer only brings up the info dialog; the list and its navigation stay
        // visible.
        assertEquals(View.VISIBLE, results.findViewById(R.id.bottonNav).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        // An eleventh hit makes page 2 exist, and the same next now shows one row there.
        upload("Pager 10", "Pager Band", "12");
        press(results, R.id.next);
        assertEquals("1@2", list.getAdapter().getCount() + "@" + ((TextView) results.findViewById(R.id.page_num)).getText());
    }

    @Test
    public void searchResultsPageByFullPages() throws Exception {
        uploadEleven();
        // Two more hits make 13, matching the other screens' expected pages.
        upload("Pager 11", "Pager Band", "12");
        upload("Pager 12", "Pager Band", "12");
        assertEquals("10@1 3@2 3@2 10@1", pages(start(SearchResults.class, new Intent().putExtra("search_string", "pager"))));
    }

    @Test
    public void myDownloadsPagesByTheRowsLeft() {
        for (int i = 0; i < 13; i++) {
            ContentValues values = new ContentValues();
            values.put("ringtone_id", "" + (100 + i));
            // Titles run from "Tone a" to "Tone m" by adding i to 'a'.
            values.put("title", "Tone " + (char) ('a' + i));
            values.put("rating", "0");
            values.put("total_votes", "0");
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(Uri.withAppendedPath(Downloads.Download.ALL_DOWNLOADS_URI, "" + (100 + i)), values);
        }
        DownloadsActivity downloads = start(DownloadsActivity.class, null);
        assertEquals("10@1 3@2 3@2 10@1", pages(downloads));
        ListView list = downloads.findViewById(R.id.ringtone_list);
        // The rows come back by title, so "Tone a" leads page one.
        assertEquals("Tone a", BrowseTest.rowTitle(list, 0));
    }
}
