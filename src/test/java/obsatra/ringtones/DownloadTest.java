/*
 * Exercises what can be done with a ringtone from its details screen: download, play or preview,
 * set as, assign to a contact, share and report. downloaded marks a tone as stored without running
 * DownloadView: it copies the seed clip into SDCARD_DIR and inserts a row into the downloads
 * provider, so RingtoneView shows the downloaded tone's buttons. Tests press buttons, read
 * launched Intents with next, answer dialogs with press, and then check the server's counters,
 * system settings, contacts and toasts. Some tests change http.proxyPort partway through, so later
 * fetches fail; the order of those steps matters.
 */
package obsatra.ringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import obsatra.ringtones.db.Downloads;

/** Download, my downloads, preview and play, set as, assign to, share, report. */
public class DownloadTest extends AppHarness {

    /**
     * Casts to Button, so id must name a Button on the screen.
     */
    static String button(Activity a, int id) {
        return ((Button) a.findViewById(id)).getText().toString();
    }

    /** Marks a featured ringtone downloaded, as DownloadView leaves it. */
    static Ringtone downloaded(int position) throws Exception {
        Ringtone r = Utils.getFeatured().get(position);
        // Files.copy throws if the target already exists, so each position can be marked only once
        // per test.
        Files.copy(new File(SEED, r.getRingtone()).toPath(), new File(SDCARD_DIR, r.getRingtone()).toPath());
        ContentValues values = new ContentValues();
        // All values are stored as text, with numbers appended to "". The row goes in at the item
        // uri keyed by the ringtone id.
        values.put("ringtone_id", r.getId() + "");
        values.put("title", r.getTitle());
        values.put("artist", r.getArtist());
        values.put("ringtone", r.getRingtone());
        values.put("rating", r.getAvgRating() + "");
        values.put("total_votes", r.getTotalVotes() + "");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.withAppendedPath(Downloads.Download.ALL_DOWNLOADS_URI, r.getId() + ""), values);
        return r;
    }

    @Test
    public void downloadSavesTheClipAndSwitchesTheButtons() throws Exception {
        RingtoneView view = BrowseTest.details(0);
        assertEquals("Download", button(view, R.id.btn1));
        // Without a stored clip btn1 reads Download; clicking it launches DownloadView and expects
        // a result.
        view.findViewById(R.id.btn1).performClick();
        Intent request = next(view);
        DownloadView download = start(DownloadView.class, request);
        // Advances the main looper 17 seconds past the screen's countdown before its download
        // starts; the wait below covers the background fetch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        Phone.waitFor(download::isFinishing);

        assertArrayEquals(Files.readAllBytes(new File(SEED, "morning_bell.mp3").toPath()),
                Files.readAllBytes(new File(SDCARD_DIR, "morning_bell.mp3").toPath()));
        // The server counts the download: 42, as the details screen showed, becomes 43.
        assertEquals(43, server.tones.get(0).downloads);
        Cursor row = download.getContentResolver().query(Downloads.Download.ALL_DOWNLOADS_URI,
                DownloadsActivity.PROJECTION, null, null, null);
        assertTrue(row.moveToFirst());
        // Columns follow PROJECTION: index 1 is the title and index 6 the rating, stored as the
        // text "4.5".
        assertEquals("Morning Bell", row.getString(1));
        assertEquals("4.5", row.getString(6));

        // The test started DownloadView itself, so it hands that screen's result to RingtoneView
        // by hand; the view then relabels its buttons.
        shadowOf(view).receiveResult(request, Activity.RESULT_OK, shadowOf(download).getResultIntent());
        String[] labels = { button(view, R.id.btn1), button(view, R.id.btn2), button(view, R.id.btn3), button(view, R.id.btn4) };
        assertArrayEquals(new String[] { "Set As", "Play", "Share", "Assign To" }, labels);
    }

    @Test
    public void myDownloadsListsOpensAndDeletes() throws Exception {
        downloaded(0);
        downloaded(1);
        DownloadsActivity downloads = start(DownloadsActivity.class, null);
        ListView list = downloads.findViewById(R.id.ringtone_list);
        tap(list, 1);
        assertEquals("Night Drive", BrowseTest.rowTitle(list, 1));
        assertEquals("Night Drive", ((Ringtone) next(downloads).getParcelableExtra("ringtone")).getTitle());

        // Long-pressing row 0 and choosing menu item 0 deletes that download, after which the list
        // reloads with one row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        downloads.onContextItemSelected(new RoboMenuItem(0));
        Phone.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Night Drive", BrowseTest.rowTitle(list, 0));

        // Deleting the last download shows the info dialog; confirming it finishes the screen.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        downloads.onContextItemSelected(new RoboMenuItem(0));
        Phone.waitFor(() -> dialogText().equals("Info / No downloads found!"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(downloads.isFinishing());
    }

    static MediaPlayer player(RingtoneView view) throws Exception {
        // Reads RingtoneView's private mp field through reflection to reach the MediaPlayer it
        // plays with.
        java.lang.reflect.Field mp = RingtoneView.class.getDeclaredField("mp");
        mp.setAccessible(true);
        return (MediaPlayer) mp.get(view);
    }

    @Test
    public void playPlaysTheSavedFileAndPreviewStreams() throws Exception {
        Ringtone saved = downloaded(0);
        Button play = BrowseTest.details(0).findViewById(R.id.btn2);
        // With the clip stored, btn2 plays. The first click starts playback and the second stops
        // it and releases the player, which leaves it in the END state.
        play.performClick();
        assertEquals("Stop", play.getText());
        MediaPlayer playing = player((RingtoneView) play.getContext());
        play.performClick();
        assertEquals("Play", play.getText());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());

        // Built with a controller so its lifecycle can be driven; leaving the screen while it
        // plays also releases the player.
        ActivityController<RingtoneView> left = Robolectric.buildActivity(RingtoneView.class,
                new Intent().putExtra("ringtone", saved)).setup();
        left.get().findViewById(R.id.btn2).performClick();
        playing = player(left.get());
        left.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());

        // Position 1 is not stored in this test, so btn2 offers Preview, which streams into
        // tmp_preview.mp3.
        Button preview = BrowseTest.details(1).findViewById(R.id.btn2);
        assertEquals("Preview", preview.getText());
        preview.performClick();
        assertEquals("Stop", preview.getText());
        File tmp = new File(SDCARD_DIR, "tmp_preview.mp3");
        // Waits until the temporary file reaches the seed clip's size, that is, until the stream
        // has been written in full.
        Phone.waitFor(() -> tmp.length() == new File(SEED, "night drive.mp3").length());
        // Streaming a preview also raises the server's download count for that tone.
        assertEquals(17, server.tones.get(1).downloads);
        preview.performClick();
        assertEquals("Preview", preview.getText());
    }

    @Test
    public void setAsMakesTheDefaultRingtoneOrNotification() throws Exception {
        downloaded(0);
        // Index 0 picks Ringtone and 1 Notification; the system setting and the expected toast
        // share the index.
        String[] settings = { Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND };
        String[] toasts = { "Clara Reed - Morning Bell set as Ringtone", "Clara Reed - Morning Bell set as Notification" };
        for (int choice = 0; choice < 2; choice++) {
            RingtoneView view = BrowseTest.details(0);
            view.findViewById(R.id.btn1).performClick();
            // Clicking an item in the dialog's choice list selects it, and the positive button
            // applies it.
            dialog().getListView().performItemClick(null, choice, choice);
            press(DialogInterface.BUTTON_POSITIVE);
            // The screen's result Intent carries the media uri it set, which must equal the system
            // setting.
            Uri media = shadowOf(view).getResultIntent().getData();
            assertEquals(media.toString(), Settings.System.getString(view.getContentResolver(), settings[choice]));
            assertEquals(toasts[choice], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void assignToSetsThePickedContactsRingtone() throws Exception {
        downloaded(1);
        ContentValues alice = new ContentValues(), bob = new ContentValues();
        alice.put(Contacts.DISPLAY_NAME, "Alice");
        bob.put(Contacts.DISPLAY_NAME, "Bob");
        // Bob is starred, and the picker still lists both contacts before filtering.
        bob.put(Contacts.STARRED, 1);
        android.content.ContentResolver contacts = RuntimeEnvironment.getApplication().getContentResolver();
        contacts.insert(Contacts.CONTENT_URI, alice);
        contacts.insert(Contacts.CONTENT_URI, bob);

        RingtoneView view = BrowseTest.details(1);
        view.findViewById(R.id.btn4).performClick();
        Intent pick = next(view);
        // The file path is uri-encoded, so the space in the file name becomes %20.
        assertEquals("/sdcard/com/obsatra/ringtones/night%20drive.mp3", pick.getDataString());
        ChooseContactActivity2 picker = start(ChooseContactActivity2.class, pick);
        assertEquals(2, picker.getListView().getAdapter().getCount());
        ((EditText) picker.findViewById(R.id.search_filter)).setText("bo");
        assertEquals(1, picker.getListView().getAdapter().getCount());
        tap(picker.getListView(), 0);

        Cursor c = contacts.query(Contacts.CONTENT_URI, null, Contacts.DISPLAY_NAME + "=?", new String[] { "Bob" }, null);
        c.moveToFirst();
        // The contact's custom ringtone is the same data string the pick Intent carried.
        assertEquals(pick.getDataString(), c.getString(c.getColumnIndex(Contacts.CUSTOM_RINGTONE)));
        assertEquals(picker.getString(R.string.success_contact_ringtone), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
        // The picker ends without reporting RESULT_OK.
        assertFalse(shadowOf(picker).getResultCode() == Activity.RESULT_OK);
    }

    @Test
    public void shareSendsTheLinkBySmsOrEmail() throws Exception {
        downloaded(0);
        RingtoneView view = BrowseTest.details(0);
        // The shared text must contain the tone's page link, built from id, artist and title with
        // underscores for spaces.
        String link = "http://www.tonesite.example/ringtone/1-Clara_Reed-Morning_Bell.htm";
        int[] buttons = { R.id.shareSMS, R.id.shareEmail };
        for (int b : buttons) {
            view.findViewById(R.id.btn3).performClick();
            // Both share choices are buttons in the dialog's custom view.
            shadowOf(dialog()).getView().findViewById(b).performClick();
            Intent share = next(view);
            // SMS carries its text in sms_body and email in EXTRA_TEXT, and the MIME types differ
            // too.
            String body = b == R.id.shareSMS ? share.getStringExtra("sms_body") : share.getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(body, body.contains(link));
            assertEquals(b == R.id.shareSMS ? "vnd.android-dir/mms-sms" : "message/rfc822", share.getType());
        }
    }

    @Test
    public void reportReachesTheServerAfterConfirming() {
        RingtoneView view = BrowseTest.details(2);
        // This tone is not downloaded, so btn3 offers Report! instead of Share.
        assertEquals("Report!", button(view, R.id.btn3));
        view.findViewById(R.id.btn3).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming does not fetch on the main thread; the report goes out in the background.
        assertEquals("[]", mainThreadFetches.toString());
        Phone.waitFor(() -> "Report sent".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.tones.get(3).reports);

        System.setProperty("http.proxyPort", "1"); // the server is out of reach
        view.findViewById(R.id.btn3).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The failed report shows a second toast, the technical-problem message.
        Phone.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Temporary technical problem!  Please try again!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadScreenEndsWhenStoredFailedOrLeft() throws Exception {
        // stored has its clip saved already, while other has not.
        Intent stored = new Intent().putExtra("ringtone", downloaded(0));
        Intent other = new Intent().putExtra("ringtone", Utils.getFeatured().get(1));
        DownloadView done = start(DownloadView.class, stored);
        // A screen for the unsaved tone is left and destroyed during its countdown; after the 17
        // seconds it must have fetched nothing and shown no dialog.
        Robolectric.buildActivity(DownloadView.class, other).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        // The screen for the saved tone finishes with RESULT_OK without downloading anything.
        assertTrue(done.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        assertEquals(0, ShadowDialog.getShownDialogs().size()); // the screen left in its countdown fetches nothing

        // Started before the port change, so its fetch after the countdown fails, and its progress
        // dialog is dismissed as it finishes.
        DownloadView failed = start(DownloadView.class, other);
        System.setProperty("http.proxyPort", "1"); // the server is out of reach
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        Phone.waitFor(failed::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
