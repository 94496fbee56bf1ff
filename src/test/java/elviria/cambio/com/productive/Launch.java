package elviria.cambio.com.productive;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this host: takes the launcher intent from the manifest, builds that activity
 * as Android would and prints its title and visible texts. With -Dmenu=ITEM (an id of
 * home_menu, e.g. subscriptions) it then opens that item and prints the screen it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = start(launcher);
        print(home);

        String menu = System.getProperty("menu");
        if (menu == null || menu.isEmpty()) {
            return;
        }
        App.select((AppCompatActivity) home, app.getResources().getIdentifier(menu, "id", app.getPackageName()));
        Activity screen = start(nextOwnActivity(app));
        // Screens that fetch from the server add their rows when the fetch returns.
        List<String> before = texts(screen);
        for (int i = 0; i < 100 && texts(screen).equals(before); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(screen);
    }

    /** Builds the activity that the intent names, as Android starts it. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The next activity the app started of its own, past the system screens it asked for. */
    static Intent nextOwnActivity(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.findViewById(android.R.id.content), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        for (String text : texts(activity)) {
            System.out.println(text);
        }
    }
}
