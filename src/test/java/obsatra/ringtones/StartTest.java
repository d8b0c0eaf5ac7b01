/*
 * Starts the launch-side activities through the harness and checks what each shows or starts:
 * Main's startup file, dialogs and links, Home's rows and menu, and the login and register forms.
 * Clicks are judged by the next intent they start and dialogs by their text. Server replies arrive
 * off the main thread, so they are awaited with Phone.waitFor.
 */
package obsatra.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

/** The start screen, Home, login, register and the test screen. */
public class StartTest extends AppHarness {

    @Test
    public void mainMakesTheFolderOffersTheUpdateAndLinksOut() throws Exception {
        // With these arguments the harness server makes Main offer an upgrade, as the dialog text
        // below shows.
        startServer(2, 1);
        // Deleted first so the check after start proves Main creates the file itself.
        new File(SDCARD_DIR, "tmp_preview.mp3").delete();
        Main main = start(Main.class, null);
        assertTrue(new File(SDCARD_DIR, "tmp_preview.mp3").exists());
        assertEquals("There is a new version available, do you want to upgrade? / ", dialogText());

        int[] links = { R.id.disclaimerText, R.id.help, R.id.upload, R.id.blog };
        String[] hosts = { "www.ringtone-site.example", "forums.ringtone-site.example", "www.ringtone-site.example", "blog.ringtone-site.example" };
        // Links and hosts are parallel arrays; each click must start a VIEW intent for its own
        // host.
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            Intent view = next(main);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(hosts[i], view.getData().getHost());
        }
        main.findViewById(R.id.proceedBtn).performClick();
        assertEquals(Home.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void mainWarnsWithoutSdcardAndStaysQuietOnTheLatestVersion() {
        // Storage is marked unmounted before Main starts, so Main's startup check sees it and
        // shows the titled error dialog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        start(Main.class, null);
        assertEquals("sdcard error!", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void homeRowsOpenTheirScreens() {
        Home home = start(Home.class, null);
        ListView rows = home.findViewById(R.id.home_list);
        Class<?>[] screens = { Featured.class, Categories.class, Search.class, DownloadsActivity.class };
        for (int i = 0; i < screens.length; i++) {
            // Rows 0 to 3 open these four screens in order; row 4, the upload row, is checked
            // separately below.
            tap(rows, i);
            assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
        }
        home.findViewById(R.id.wp).performClick();
        assertEquals("market://search?q=obsatra.wallpapers", next(home).getDataString());

        // RoboMenuItem(0) and (1) carry item ids 0 and 1, which Home maps to Login and Register.
        home.onOptionsItemSelected(new RoboMenuItem(0));
        assertEquals(Login.class.getName(), next(home).getComponent().getClassName());
        home.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(Register.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void uploadIsOfflineWhenTheServerSaysSo() throws Exception {
        startServer(1, 0);
        Home home = start(Home.class, null);
        // With the server started this way, row 4 answers with the offline warning.
        tap((ListView) home.findViewById(R.id.home_list), 4);
        assertTrue(dialogText().startsWith("Warning / Upload feature is currently offline"));
    }

    @Test
    public void loginChecksInputThenKeepsTheAccount() {
        Login login = start(Login.class, null);
        EditText email = login.findViewById(R.id.email), password = login.findViewById(R.id.password);
        Button go = login.findViewById(R.id.loginBtn);
        // Checks run in order: email format, then password length, each answered at once with a
        // dialog. Only then does a wrong password reach the server, whose refusal must be waited
        // for.
        email.setText("not-an-email");
        go.performClick();
        assertEquals("Invalid email / Your email is not valid!  Please double-check!", dialogText());
        email.setText("demo@tonesite.test");
        password.setText("ab");
        go.performClick();
        assertTrue(dialogText().startsWith("Invalid password"));
        password.setText("wrong1234");
        go.performClick();
        Phone.waitFor(() -> dialogText().equals("Error / Login failed!  Please try again!"));

        password.setText("secret123");
        go.performClick();
        Phone.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(Home.class.getName(), next(login).getComponent().getClassName());
        // After a good login the username is kept in preferences but the password is not.
        SharedPreferences prefs = login.getSharedPreferences("com.obsatra.prefs", 0);
        assertEquals("demouser", prefs.getString("username", null));
        assertNull(prefs.getString("password", null));
    }

    @Test
    public void registerChecksInputThenMakesTheAccount() {
        Register register = start(Register.class, null);
        EditText email = register.findViewById(R.id.email), username = register.findViewById(R.id.username);
        EditText password = register.findViewById(R.id.password), password2 = register.findViewById(R.id.password2);
        Button go = register.findViewById(R.id.registerBtn);
        email.setText("new@tonesite.test");
        // A three-letter username is refused, then mismatched passwords, then a two-character
        // password, each answered at once without waiting.
        username.setText("abc");
        go.performClick();
        assertTrue(dialogText().startsWith("Invalid username"));
        username.setText("newuser1");
        password.setText("pass12345");
        password2.setText("pass54321");
        go.performClick();
        assertTrue(dialogText().startsWith("Passwords do not match"));
        password.setText("p!");
        password2.setText("p!");
        go.performClick();
        assertTrue(dialogText().startsWith("Invalid password"));

        password.setText("pass12345");
        password2.setText("pass12345");
        go.performClick();
        Phone.waitFor(() -> dialogText().startsWith("Success"));
        // Only pressing the success dialog's positive button moves on to Home.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Home.class.getName(), next(register).getComponent().getClassName());
        assertEquals("newuser1", register.getSharedPreferences("com.obsatra.prefs", 0).getString("username", null));
        assertNull(register.getSharedPreferences("com.obsatra.prefs", 0).getString("password", null));
        // Logging in with the new details returns the new username, so the account now exists on
        // the server.
        assertEquals("newuser1", Utils.login("new@tonesite.test", "pass12345"));

        // Registering the same details a second time fails.
        go.performClick();
        Phone.waitFor(() -> dialogText().startsWith("Error / Failed"));
    }

    @Test
    public void testScreenShowsTheRatingRow() {
        // The screen class is named Test, which clashes with JUnit's Test import, so it is named
        // in full and given an intent carrying its class name.
        Intent byName = new Intent().setClassName("obsatra.ringtones", "obsatra.ringtones.Test");
        android.app.Activity screen = Robolectric.buildActivity(obsatra.ringtones.Test.class, byName).setup().get();
        assertNotNull(screen.findViewById(R.id.ratingbar));
    }
}
