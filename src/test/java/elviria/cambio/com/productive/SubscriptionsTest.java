/*
 * Runs the subscriptions screen against the HttpServer from server(), which lists three
 * subscriptions. Saved picks live in the "Selected_Subs_List" preference as a
 * Miscellaneous_ObjectSerializer string. Pressing back writes that list and a query fragment under
 * "Selected_Subs", then starts Home. Each test stops the server in finally so a failing assertion
 * does not leave it running.
 */
package elviria.cambio.com.productive;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static elviria.cambio.com.productive.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {

    private static Subscriptions open() throws Exception {
        Subscriptions screen = Robolectric.buildActivity(Subscriptions.class).setup().get();
        LinearLayout list = screen.findViewById(R.id.subscriptions_linear_layout);
        // The rows arrive after the fetch returns, so the screen is only used once all three are
        // added.
        idleUntil(() -> list.getChildCount() == 3);
        return screen;
    }

    private static CheckBox box(Subscriptions screen, String name) {
        return row(screen.findViewById(R.id.subscriptions_linear_layout), name).findViewById(R.id.selection_checkbox);
    }

    @SuppressWarnings("unchecked")
    private static List<String> saved() throws Exception {
        // The copy is sorted so the comparison does not depend on the order in which the ids were
        // saved.
        List<String> ids = new ArrayList<>((List<String>) Miscellaneous_ObjectSerializer.deserialize(prefs().getString("Selected_Subs_List", "")));
        ids.sort(null);
        return ids;
    }

    @Test
    public void serverListShowsWithSavedPicksCheckedAndBackStoresThePicks() throws Exception {
        HttpServer server = server();
        try {
            // Id "3" is Running club, so that row should open ticked.
            prefs().edit().putString("Selected_Subs_List", Miscellaneous_ObjectSerializer.serialize(new ArrayList<>(Arrays.asList("3")))).commit();
            Subscriptions screen = open();
            assertEquals("Family\nWork\nRunning club", screen(screen));
            assertFalse(box(screen, "Family").isChecked());
            assertTrue(box(screen, "Running club").isChecked());

            box(screen, "Work").performClick();
            screen.onBackPressed();

            // Ticking Work adds id "2" beside the saved "3".
            assertEquals(Arrays.asList("2", "3"), saved());
            String query = prefs().getString("Selected_Subs", "");
            // Each id is quoted and the ids are joined by ' OR subscription = '; either order is
            // accepted.
            assertTrue(query, query.equals("\"2\" OR subscription = \"3\"") || query.equals("\"3\" OR subscription = \"2\""));
            assertEquals(".Home", shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName());
        } finally {
            stop(server);
        }
    }

    @Test
    public void queryQuotesOnePickAndNoPickEmptiesIt() throws Exception {
        HttpServer server = server();
        try {
            Subscriptions screen = open();
            box(screen, "Family").performClick();
            screen.onBackPressed();
            // A single pick is just its quoted id, with no OR.
            assertEquals("\"1\"", prefs().getString("Selected_Subs", ""));

            screen = open();
            box(screen, "Family").performClick();
            screen.onBackPressed();
            // The "x" default shows the key is written as an empty string, not left out.
            assertEquals("", prefs().getString("Selected_Subs", "x"));
            assertEquals(new ArrayList<String>(), saved());
        } finally {
            stop(server);
        }
    }
}
