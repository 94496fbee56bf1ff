package elviria.cambio.com.productive;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import server.SubscriptionServer;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the app's stores and the clock the code reads. */
final class App {

    private App() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("Task", 0);
    }

    static Database_Queries tasks() {
        return new Database_Queries(app());
    }

    static Database_Alarms_Queries alarms() {
        return new Database_Alarms_Queries(app());
    }

    /** Marks the first run and today's upkeep as done, so Home seeds nothing and runs no pass. */
    static void openedToday() {
        prefs().edit().putInt("Service1", 1).putInt("Service3", 1)
                .putInt("Last_open", Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).commit();
    }

    static int addTask(String text, int completion, String begin, int recurring, int frequency) {
        tasks().addTask(new Database_Tasks(null, text, completion, begin, recurring, frequency));
        return (int) number("SELECT max(ID) FROM Recurring");
    }

    /**
     * Starts the server stand-in on a free port and points the app's HTTP at it through the proxy
     * setting, as the README's start does.
     */
    static HttpServer server() throws IOException {
        HttpServer server = SubscriptionServer.start(0, Paths.get("stubs/server/subscriptions.tsv"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    static void stop(HttpServer server) {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** Chooses the action bar item, as a tap on it does. */
    static boolean select(AppCompatActivity activity, int item) {
        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return activity.onOptionsItemSelected(bar.getMenu().findItem(item));
    }

    /** The alarms scheduled for the receiver, soonest first. */
    static List<ScheduledAlarm> scheduled(Class<?> receiver) {
        AlarmManager manager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            if (intent(alarm.operation).getComponent().getClassName().equals(receiver.getName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    static Intent intent(PendingIntent pending) {
        return shadowOf(pending).getSavedIntent();
    }

    /** Delivers the pending intent, as the system does when its time comes or its action is tapped. */
    static void fire(PendingIntent pending) throws PendingIntent.CanceledException {
        pending.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Today plus the days, at the hour and minute, as "day-of-year H:M". */
    static String day(int daysAhead, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, daysAhead);
        return calendar.get(Calendar.DAY_OF_YEAR) + " " + hour + ":" + minute;
    }

    static String day(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.DAY_OF_YEAR) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
    }

    static Database_Tasks task(int id) {
        List<Database_Tasks> found = tasks().get_specific_task(id);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The recurring values of the rows with this text, smallest first. */
    static List<Integer> recurringOf(String text) {
        List<Integer> values = new ArrayList<>();
        try (Cursor cursor = tasks().getReadableDatabase().rawQuery(
                "SELECT recurring FROM Recurring WHERE task = ? ORDER BY recurring", new String[]{text})) {
            while (cursor.moveToNext()) {
                values.add(cursor.getInt(0));
            }
        }
        return values;
    }

    /** Days from today to the next of these weekdays, counting from tomorrow (1 to 7). */
    static int daysToNext(int... weekdays) {
        Calendar day = Calendar.getInstance();
        for (int days = 1; ; days++) {
            day.add(Calendar.DAY_OF_YEAR, 1);
            for (int weekday : weekdays) {
                if (day.get(Calendar.DAY_OF_WEEK) == weekday) {
                    return days;
                }
            }
        }
    }

    /** The first column of the first row of a query on Tasks_DB. */
    static long number(String sql, String... args) {
        try (Cursor cursor = tasks().getReadableDatabase().rawQuery(sql, args)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    /** The part of the day Home shows at this hour. */
    static String period() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour < 12 ? "Morning" : hour < 17 ? "Afternoon" : hour < 21 ? "Evening" : "Night";
    }

    /** An hour that falls in the current part of the day, and one that does not. */
    static int hourIn(boolean thisPeriod) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return thisPeriod ? hour : (hour + 12) % 24;
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** The list row (a child of one of the app's list containers) that shows the words. */
    static View row(View root, String words) {
        View view = find(root, words);
        while (view != null && !LISTS.contains(((View) view.getParent()).getId())) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static final List<Integer> LISTS = Arrays.asList(R.id.tasks_minimal_linearlayout,
            R.id.cardView_date_holder, R.id.notifications_linear_layout, R.id.subscriptions_linear_layout);

    static TextView find(View view, String words) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(words)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String screen(Activity activity) {
        return String.join("\n", Launch.texts(activity));
    }
}
