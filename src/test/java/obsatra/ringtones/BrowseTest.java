/*
 * Drives the browsing screens end to end against the harness's server. Each test opens a screen
 * with start and waits with Phone.waitFor until a background fetch sets the list adapter. It then
 * reads rows by building them through the adapter and checks the Intent the screen launches: tap
 * clicks a row, and next or follow picks up what it started. DownloadTest and PagingTest reuse the
 * static helpers text, rowTitle and details. details fails the test if RingtoneView fetches
 * anything on the main thread while it starts.
 */
package obsatra.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;

/** Featured, categories, search, the details and all comments. */
public class BrowseTest extends AppHarness {

    /**
     * Casts to TextView, so id must name a TextView inside the row's layout; any other view type
     * throws ClassCastException.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row view for the position (null convertView) instead of reading a laid-out
     * child, so it also works for rows that are off screen or were never drawn.
     */
    static String rowTitle(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list), R.id.title);
    }

    /** Opens the details of a featured ringtone, once they have loaded; the screen fetches nothing on its thread. */
    static RingtoneView details(int position) {
        // Position indexes the server's featured list, fetched here on the test thread: 0 is
        // Morning Bell and 1 is Night Drive in the tests below.
        Ringtone r = Utils.getFeatured().get(position);
        // Cleared first so that only fetches made while this screen starts are counted.
        mainThreadFetches.clear();
        RingtoneView view = start(RingtoneView.class, new Intent().putExtra("ringtone", r));
        // An empty collection prints as "[]"; comparing the text means a failure shows what was
        // fetched.
        assertEquals("[]", mainThreadFetches.toString());
        ListView list = view.findViewById(R.id.detail_list);
        // The adapter is set only once the background load returns, so callers can read rows
        // straight away.
        Phone.waitFor(() -> list.getAdapter() != null);
        return view;
    }

    @Test
    public void featuredListsTheServersPicksAndOpensOne() {
        Featured featured = start(Featured.class, null);
        ListView list = featured.findViewById(R.id.featuredList);
        tap(list, 1);
        // The adapter is checked after the tap; that order still works because next reads the
        // launched Intent afterwards.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Night Drive", rowTitle(list, 1));
        assertEquals("The Wires", text(list.getAdapter().getView(1, null, list), R.id.artist));
        // The tapped Ringtone travels as the parcelable "ringtone" extra, the same extra details
        // passes to RingtoneView.
        Ringtone opened = next(featured).getParcelableExtra("ringtone");
        assertEquals("night drive.mp3", opened.getRingtone());
    }

    @Test
    public void categoryOpensThreeSortedTabs() throws Exception {
        // The second Pop tone gives each tab two rows. The rating request goes through Utils
        // directly before any screen opens, so the tabs' fetches already see it.
        upload("Second Pop", "Clara Reed", "11");
        Utils.getUrlResponse("http://www.tonesite.example/android/rate.php?id=6&rating=5&ip=");
        Categories categories = start(Categories.class, null);
        // Row 2 of the categories list is Pop, as the "value" check below confirms.
        tap((ListView) categories.findViewById(R.id.categoriesList), 2);
        CategoryTabView tabs = (CategoryTabView) follow(categories);
        assertEquals("Pop", tabs.getIntent().getStringExtra("value"));
        TabHost host = tabs.getTabHost();
        // Expected first title for each tab tag, by index: the first tab leads with Morning Bell,
        // the other two with Second Pop.
        String[] firstBy = { "Morning Bell", "Second Pop", "Second Pop" };
        String[] tags = { "bd", "br", "bd2" };
        for (int i = 0; i < 3; i++) {
            // Each tab's content is an Intent for MoreRingtoneView, which the test starts itself
            // rather than through the TabHost.
            Intent tab = shadowOf(shadowOf(host).getSpecByTag(tags[i])).getContentAsIntent();
            ListView list = start(MoreRingtoneView.class, tab).findViewById(R.id.ringtone_list);
            Phone.waitFor(() -> list.getAdapter() != null);
            assertEquals(2, list.getAdapter().getCount());
            // The tag is the assertion message, so a failure names the tab.
            assertEquals(tags[i], firstBy[i], rowTitle(list, 0));
        }
    }

    @Test
    public void searchPagesTheHitsOrSaysNone() {
        Search search = start(Search.class, null);
        ((EditText) search.findViewById(R.id.searchText)).setText("wires");
        search.findViewById(R.id.searchBtn).performClick();
        SearchResults results = (SearchResults) follow(search);
        ListView list = results.findViewById(R.id.ringtone_list);
        // Tapping before the assertions is fine, since next reads the launched Intent afterwards.
        tap(list, 1);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Blue Rain", rowTitle(list, 1));
        assertEquals("Blue Rain", ((Ringtone) next(results).getParcelableExtra("ringtone")).getTitle());

        // Started directly with a search that matches nothing; the screen answers with an info
        // dialog instead of rows.
        start(SearchResults.class, new Intent().putExtra("search_string", "nothing like this"));
        // Matched by prefix, so any text after the message does not matter.
        Phone.waitFor(() -> dialog() != null && dialogText().startsWith("Info / No result found!"));
    }

    @Test
    public void detailsShowTheRingtoneAndLeadToMore() {
        // Added before the screen opens so the details' comment row shows it.
        Utils.addComment(1, "tonefan", "Lovely bell");
        RingtoneView view = details(0);
        assertEquals("Morning Bell", ((TextView) view.findViewById(R.id.title)).getText());
        assertEquals("Clara Reed", ((TextView) view.findViewById(R.id.artist)).getText());
        ListView list = view.findViewById(R.id.detail_list);
        ListAdapter rows = list.getAdapter();
        // Row layout as the assertions trace it: 0 the "Info" header, 1 downloads, 3 the latest
        // comment, 4 the way to AllComments, 6 to 8 the "More" links.
        assertEquals("Info", rows.getItem(0));
        assertEquals("42 downloads", text(rows.getView(1, null, list), R.id.downloadText));
        assertEquals("Lovely bell", text(rows.getView(3, null, list), R.id.comment));
        assertEquals("More by Clara Reed", rows.getItem(6));

        // Each entry holds the extra key, the expected value of that key and the expected "value"
        // extra. For row 6 that is opt=artist, value=Clara Reed.
        String[][] more = { { "opt", "artist", "Clara Reed" }, { "opt", "username", "demouser" } };
        for (int i = 0; i < 2; i++) {
            tap(list, 6 + i);
            Intent intent = next(view);
            assertEquals(more[i][1], intent.getStringExtra(more[i][0]));
            assertEquals(more[i][2], intent.getStringExtra("value"));
        }
        // Row 8 leads to the tone's category, which is carried in "value".
        tap(list, 8);
        assertEquals("Pop", next(view).getStringExtra("value"));
        tap(list, 4);
        assertEquals(AllComments.class.getName(), next(view).getComponent().getClassName());
        // With only an id and no "ringtone" extra, the screen finishes at once.
        assertTrue(start(RingtoneView.class, new Intent().putExtra("id", 1)).isFinishing()); // no ringtone
    }

    @Test
    public void allCommentsLoadsTheNextPageBehindALoadingRow() {
        // Twelve comments are more than one page of ten.
        for (int i = 1; i <= 12; i++)
            Utils.addComment(2, "tonefan", "comment " + i);
        AllComments comments = start(AllComments.class, new Intent().putExtra("id", 2));
        ListView list = comments.getListView();
        // The first page holds ten comments, newest first, so comment 12 leads.
        Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        assertEquals("comment 12", text(list.getAdapter().getView(0, null, list), R.id.comment));
        // Kept so the check below can show the next page is appended to this adapter rather than
        // replacing it.
        ListAdapter adapter = list.getAdapter();

        synchronized (server) { // holds the server's answer back while the loading row shows
            // Resting on the last row with an idle scroll state is what asks for the next page;
            // each idle() runs the main looper's queued work.
            list.setSelection(9);
            shadowOf(Looper.getMainLooper()).idle();
            comments.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            shadowOf(Looper.getMainLooper()).idle();
            // The ten comments plus one loading row make 11; the loading row has no comment view.
            assertEquals(11, list.getAdapter().getCount());
            assertTrue(list.getAdapter().getView(10, null, list).findViewById(R.id.comment) == null);
        }
        // Once the lock is released the answer arrives, and the last two comments replace the
        // loading row: 10 + 2 = 12, oldest last.
        Phone.waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("comment 1", text(list.getAdapter().getView(11, null, list), R.id.comment));
        assertTrue(adapter == list.getAdapter()); // the list keeps its place

        // at the end, with no more comments: one fetch at a time, and the loading row goes
        synchronized (server) {
            // Both rests happen while the lock is held, so only one fetch goes out. The second
            // rest adds no second loading row, which leaves 12 comments + 1 loading row = 13.
            for (int end = 11; end <= 12; end++) { // comes to rest on the loading row while it shows
                list.setSelection(end);
                shadowOf(Looper.getMainLooper()).idle();
                comments.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(13, list.getAdapter().getCount());
        }
        // The empty answer removes the loading row, and the count falls back to 12.
        Phone.waitFor(() -> list.getCount() == 12);
    }
}
