package obsatra.ringtones;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

/** The phone and the stub server as a user meets them, with the steps the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    static final File SDCARD_DIR = new File("/sdcard/com/obsatra/ringtones/");
    static final File SEED = new File("stubs/server/seed");

    static final ProxySelector PROXY_SETTING = ProxySelector.getDefault();
    /** What the app fetched on the main thread, where a fetch holds the screen up. */
    static final List<URI> mainThreadFetches = new CopyOnWriteArrayList<URI>();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected StubServer server;

    @Before
    public void startPhoneAndServer() throws IOException {
        mainThreadFetches.clear();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                if (android.os.Looper.getMainLooper().isCurrentThread())
                    mainThreadFetches.add(uri);
                return PROXY_SETTING.select(uri);
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                PROXY_SETTING.connectFailed(uri, address, e);
            }
        });
        startServer(1, 1);
        SDCARD_DIR.mkdirs();
        for (File f : SDCARD_DIR.listFiles())
            f.delete();
    }

    protected void startServer(int latestVersion, int uploadFlag) throws IOException {
        if (server != null)
            server.stop();
        server = new StubServer(SEED, folder.newFolder(), latestVersion, uploadFlag);
        Phone.setUp(server.start(0));
    }

    @After
    public void stopServer() {
        server.stop();
        ProxySelector.setDefault(PROXY_SETTING);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one asked for, as the phone would. */
    static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Uploads a seed clip as demouser, through the app's own upload code. */
    static String upload(String title, String artist, String categoryId) throws IOException {
        java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
        params.put("title", title);
        params.put("artist", artist);
        params.put("categories", categoryId);
        params.put("username", Utils.encode("demouser"));
        params.put("password", Utils.encode("secret123"));
        obsatra.ringtones.upload.CheapSoundFile clip = obsatra.ringtones.upload.CheapSoundFile
                .create(new File(SEED, "laugh_track.mp3").getPath(), null);
        return clip.uploadFile(Utils.MP3_UPLOAD_URL, params, 0, clip.getNumFrames());
    }

    static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits for the list to be filled by the app's background fetch, then taps a row. */
    static void tap(ListView list, int position) {
        Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the latest dialog, as the user would. */
    static void press(int which) {
        dialog().getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String dialogText() {
        ShadowAlertDialog d = shadowOf(dialog());
        return d.getTitle() + " / " + d.getMessage();
    }
}
