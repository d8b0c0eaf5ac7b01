/*
 * The start: the launcher's Main under Robolectric against the stub server (-Dstub.port, 8080 by
 * default). It does only the phone's part, prints Main's screen, presses Proceed and prints the
 * rows that Home lists with their icons.
 */
package obsatra.ringtones;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // Integer.getInteger reads the stub.port system property and falls back to 8080 when it is
        // unset or not a number.
        Phone.setUp(Integer.getInteger("stub.port", 8080));
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        System.out.println("== Main");
        print(main.getWindow().getDecorView(), "  ");

        main.findViewById(R.id.proceedBtn).performClick();
        // Home is built from the intent Proceed started, so it gets the same extras.
        Intent next = shadowOf(main).getNextStartedActivity();
        Home home = Robolectric.buildActivity(Home.class, next).setup().get();
        // Short class names inside the package start with a dot, which substring(1) drops.
        System.out.println("== " + next.getComponent().getShortClassName().substring(1));
        ListView list = home.findViewById(R.id.home_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            ImageView icon = row.findViewById(R.id.rowIcon);
            // The icon's drawable resource id, turned into its entry name for printing.
            int iconId = shadowOf(icon.getBackground()).getCreatedFromResId();
            System.out.println("  " + ((TextView) row.findViewById(R.id.rowTitle)).getText()
                    + "  [icon " + home.getResources().getResourceEntryName(iconId) + "]");
        }
    }

    /**
     * Walks the view tree depth first without deepening the indent, so output is flat. A view with
     * text prints as its own class, and any other ImageView with an id prints under the label
     * ImageButton whatever its class.
     */
    private static void print(View v, String indent) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        else if (v instanceof ImageView && v.getId() != View.NO_ID)
            System.out.println(indent + "ImageButton: " + v.getResources().getResourceEntryName(v.getId()));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), indent);
    }
}
