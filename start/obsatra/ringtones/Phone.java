/*
 * The phone's part under Robolectric, for the start and the tests (host stand-ins, not app code):
 * external storage mounted, the HTTP proxy setting pointed at the stub server on this machine,
 * the manifest's permissions granted as at install, media info for the shadow media player and
 * the contacts and media provider stand-ins.
 */
package obsatra.ringtones;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import phone.ContactsProvider;
import phone.MediaProvider;

public final class Phone {
    private Phone() {
    }

    /**
     * Must run before any activity is built. It marks storage mounted and routes plain Java HTTP
     * through a proxy on this machine at the given port, so the app's requests reach the server
     * there. It also grants the listed permissions.
     */
    public static void setUp(int proxyPort) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS", "android.permission.WRITE_SETTINGS");
        // Every data source reports a 30000 ms duration with no preparation delay, so any file the
        // app plays looks 30 seconds long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Registering under the real authorities makes the app's resolver queries reach these
        // classes.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Runs the main looper until the app's background work makes the condition true. */
    public static void waitFor(BooleanSupplier condition) {
        // Polls for up to 20 seconds. Each pass first runs what background threads posted to the
        // main looper, then checks the condition, then sleeps 20 ms so those threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for the app");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
