/*
 * Follows an upload from Home's login dialog through the file list, editor and form to the
 * server's list. It then checks the rules beneath it: the 30-second limit, the form's title and
 * artist checks, CheapSoundFile's frame parsing and WavePanel's pixel, frame and time arithmetic.
 * Screens are chained by the intents they start, and form results are handed back with
 * receiveResult.
 */
package obsatra.ringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import obsatra.ringtones.upload.CheapSoundFile;
import obsatra.ringtones.upload.WavePanel;

/** The upload, and the rules it rests on: the form, the 30-second rule, MP3 frames. */
public class UploadTest extends AppHarness {
    /**
     * A seed MP3 that the checks below measure as 44100 Hz, 64 kbps and about 3 seconds.
     */
    static final File CLIP = new File(SEED, "morning_bell.mp3");

    /**
     * Opens the editor on a file path and returns once the info line has text, which marks the
     * file as loaded.
     */
    static UploadActivity editor(File mp3) {
        UploadActivity editor = start(UploadActivity.class, new Intent().putExtra("fileName", mp3.getPath()));
        TextView info = editor.findViewById(R.id.info);
        Phone.waitFor(() -> info.getText().length() > 0);
        return editor;
    }

    @Test
    public void uploadGoesFromHomeToTheServersList() throws Exception {
        File mp3 = new File(SDCARD_DIR, "bell.mp3");
        // Copied onto the card so the file list finds exactly one MP3.
        Files.copy(CLIP.toPath(), mp3.toPath());
        Home home = start(Home.class, null);
        tap((ListView) home.findViewById(R.id.home_list), 4);
        View login = shadowOf(dialog()).getView();
        ((EditText) login.findViewById(R.id.username_edit)).setText("demouser");
        ((EditText) login.findViewById(R.id.password_edit)).setText("secret123");
        press(DialogInterface.BUTTON_POSITIVE);
        Phone.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);

        assertNull(home.getSharedPreferences("com.obsatra.prefs", 0).getString("password", null));
        Mp3FileLister lister = (Mp3FileLister) follow(home);
        ListView files = lister.getListView();
        assertEquals(1, files.getAdapter().getCount());
        assertEquals("Clara Reed", BrowseTest.text(files.getAdapter().getView(0, null, files), R.id.artist));
        tap(files, 0);
        UploadActivity editor = (UploadActivity) follow(lister);
        assertEquals("Morning Bell - Clara Reed", ((TextView) editor.findViewById(R.id.file_name)).getText());
        TextView info = editor.findViewById(R.id.info);
        Phone.waitFor(() -> info.getText().length() > 0);
        assertEquals("44100 Hz, 64 kbps, 3 seconds", info.getText().toString());

        Button play = editor.findViewById(R.id.play_btn);
        // Clicking inside the loop retries Play until the button reads Pause; one more click must
        // then pause it.
        Phone.waitFor(() -> {
            play.performClick();
            return play.getText().equals("Pause");
        });
        play.performClick();
        assertEquals("Play", play.getText());

        editor.findViewById(R.id.upload_btn).performClick();
        Intent ask = next(editor);
        UploadMP3FormActivity form = start(UploadMP3FormActivity.class, ask);
        // The title defaults to the file's title with the space removed.
        assertEquals("MorningBell", ((EditText) form.findViewById(R.id.title_edit)).getText().toString());
        ((Spinner) form.findViewById(R.id.category_spinner)).setSelection(7);
        form.findViewById(R.id.ok_mp3_form_btn).performClick();
        // The form's result goes back to the editor, which then sends the clip; the success
        // dialog's title is polled for.
        shadowOf(editor).receiveResult(ask, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        Phone.waitFor(() -> dialog() != null && "Uploading successed".equals(String.valueOf(shadowOf(dialog()).getTitle())));

        Ringtone listed = Utils.getMoreRingtones(0, 10, "demouser", "username", null).get(0);
        assertEquals("MorningBell - ClaraReed - Comedy", listed.getTitle() + " - " + listed.getArtist() + " - " + listed.getCategoryName());
        // The stored file must equal the clip's bytes from frame 0's offset onward, leaving out
        // anything before the first frame, and must hold the same number of frames.
        byte[] sent = Files.readAllBytes(new File(server.folder, listed.getRingtone()).toPath());
        CheapSoundFile clip = CheapSoundFile.create(CLIP.getPath(), null);
        int start = clip.getSeekableFrameOffset(0);
        assertArrayEquals(Arrays.copyOfRange(Files.readAllBytes(CLIP.toPath()), start, start + sent.length), sent);
        assertEquals(clip.getNumFrames(), CheapSoundFile.create(new File(server.folder, listed.getRingtone()).getPath(), null).getNumFrames());
    }

    @Test
    public void clipsOverThirtySecondsAreRefused() throws Exception {
        ByteArrayOutputStream longer = new ByteArrayOutputStream();
        // Twelve copies of the roughly 3-second clip make about 36 seconds.
        for (int i = 0; i < 12; i++)
            longer.write(Files.readAllBytes(CLIP.toPath()));
        File mp3 = new File(SDCARD_DIR, "long.mp3");
        Files.write(mp3.toPath(), longer.toByteArray());
        UploadActivity editor = editor(mp3);
        View end = editor.findViewById(R.id.end_marker);
        long now = SystemClock.uptimeMillis();
        // Drags the end marker by touch from x 0 to x 700; upload is still refused and no form
        // starts.
        end.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        end.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 700, 0, 0));
        end.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 700, 0, 0));
        editor.findViewById(R.id.upload_btn).performClick();
        assertEquals("Warning! / Please upload mp3 clip less than 30 seconds long!", dialogText());
        assertNull(next(editor));
    }

    @Test
    public void formRefusesAShortTitleOrArtist() {
        UploadMP3FormActivity form = start(UploadMP3FormActivity.class,
                new Intent().putExtra("title", "A").putExtra("artist", "The Band"));
        form.findViewById(R.id.ok_mp3_form_btn).performClick();
        assertEquals("Invalid title", String.valueOf(shadowOf(dialog()).getTitle()));
        ((EditText) form.findViewById(R.id.title_edit)).setText("Song");
        ((EditText) form.findViewById(R.id.artist_edit)).setText("B");
        form.findViewById(R.id.ok_mp3_form_btn).performClick();
        assertEquals("Invalid artist", String.valueOf(shadowOf(dialog()).getTitle()));
        assertTrue(!form.isFinishing());
    }

    @Test
    public void framesAreReadFromARealMp3AndOtherFilesRefused() throws Exception {
        CheapSoundFile clip = CheapSoundFile.create(CLIP.getPath(), null);
        assertEquals(44100, clip.getSampleRate());
        assertEquals(64, clip.getAvgBitrateKbps());
        assertEquals(1152, clip.getSamplesPerFrame());
        int n = clip.getNumFrames();
        // 44100 / 1152 is about 38.28 frames a second, so 3 seconds is about 115 frames; the range
        // allows a slightly longer clip.
        assertTrue(String.valueOf(n), n >= 115 && n <= 118); // 3 s at 44100 / 1152 frames a second
        byte[] data = Files.readAllBytes(CLIP.toPath());
        for (int f = 0; f < n; f++) {
            int at = clip.getSeekableFrameOffset(f);
            // Each offset must land on an MPEG frame sync: a 0xFF byte, then a byte whose top
            // three bits are set.
            assertEquals(0xff, data[at] & 0xff);
            assertEquals(0xe0, data[at + 1] & 0xe0);
        }
        // Asking for the frame one past the last gives -1.
        assertEquals(-1, clip.getSeekableFrameOffset(n));
        int[] gains = clip.getFrameGains();
        // Gains must vary across frames, so they follow the audio rather than a constant.
        assertTrue(Arrays.stream(gains).max().getAsInt() > Arrays.stream(gains).min().getAsInt());

        int[] reported = { 0 };
        // The listener's tenth call returns false (10 < 10), and the parsed file then holds
        // exactly 10 frames.
        CheapSoundFile part = CheapSoundFile.create(CLIP.getPath(), f -> ++reported[0] < 10);
        assertEquals(10, part.getNumFrames());
        // A file that isn't MP3 gives null rather than an exception.
        assertNull(CheapSoundFile.create(new File(SEED, "retro_beep.png").getPath(), null));
    }

    @Test
    public void wavePanelConvertsBetweenPixelsFramesAndTime() throws Exception {
        WavePanel panel = new WavePanel(RuntimeEnvironment.getApplication(), null);
        panel.setSoundFile(CheapSoundFile.create(CLIP.getPath(), null));
        // 15 × 38.28 = 574.2 gives 574, and pixels equal frames at this panel's zoom.
        assertEquals(574, panel.secondsToPixels(15.0)); // 15 s at 44100 / 1152 frames a second
        assertEquals(574, panel.secondsToFrames(15.0));
        // 574 × 1152 / 44100 = 14.994 seconds.
        assertEquals(14.994, panel.pixelsToSeconds(574), 0.001);
        assertEquals(38, panel.millisecsToPixels(1000));
        // 38 × 1152 / 44100 = 0.99265 s, so 993 ms shows this conversion rounds to nearest.
        assertEquals(993, panel.pixelsToMillisecs(38));
    }
}
