/*
 * Builds the Home activity over rows added straight to the database and checks what it shows and
 * writes back: the period title, the samples seeded on first start, list rows and their buttons,
 * menu and navigation targets, and the upkeep run after days have passed. Most tests call
 * openedToday first, so Home neither seeds samples nor runs upkeep. The upkeep tests instead store
 * an older Last_open and set only Service1. Several expectations depend on the hour through period
 * and hourIn, so each assertion chooses its expected value from the current time.
 */
package elviria.cambio.com.productive;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static elviria.cambio.com.productive.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The texts of two of the sample tasks Home seeds on first start.
     */
    private static final String EVENT = "This is an event. It will disappear at the end of the day if completed.";
    private static final String HABIT = "This is a repeating event, helps you keep track of your habits.";

    private static Home home() {
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    private static LinearLayout list(Home home) {
        return home.findViewById(R.id.tasks_minimal_linearlayout);
    }

    @Test
    public void launcherStartsHomeWithThePeriodTitleAndTheSampleTasks() throws Exception {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Home home = (Home) Launch.start(launcher);

        assertEquals(period(), home.getSupportActionBar().getTitle());
        String screen = screen(home);
        // The two morning samples show all day: as tasks in the morning, as overdue rows later.
        assertTrue(screen, screen.contains(EVENT));
        assertTrue(screen, screen.contains("10:00"));
        assertEquals(screen, period().equals("Afternoon"), screen.contains(HABIT));
        assertEquals(screen, !period().equals("Morning"), screen.contains("Tomorrow"));
        // Seeding adds exactly three rows.
        assertEquals(3, number("SELECT count(*) FROM Recurring"));

        // The samples are seeded once only.
        Launch.start(launcher);
        assertEquals(3, number("SELECT count(*) FROM Recurring"));
    }

    @Test
    public void nothingToShowIsFreeTime() {
        openedToday();
        addTask("done", 1, "Always", 1, 0);
        addTask("next week", 0, "Always", 7, 0);
        // A done row and one due in seven days leave nothing for today, so the first line shown is
        // "Free Time.".
        assertEquals("Free Time.", screen(home()).split("\n")[0]);
    }

    @Test
    public void taskCheckboxAndAlarmSwitchWriteCompletion() {
        openedToday();
        int task = addTask("Water the plants", 0, "Always", 1, 0);
        // Uses the current hour so the alarm falls in the shown period; its minute 5 is displayed
        // padded, as 05.
        int alarm = addTask("Wake", 1, hourIn(true) + ":5", 1, 4);
        Home home = home();

        View row = row(list(home), "Water the plants");
        row.findViewById(R.id.completion_checkbox).performClick();
        assertEquals(1, (int) task(task).getCompletion());
        row.findViewById(R.id.completion_checkbox).performClick();
        // Each click flips completion and writes it at once.
        assertEquals(0, (int) task(task).getCompletion());

        View alarmRow = row(list(home), "Wake");
        assertEquals(hourIn(true) + ":05", ((android.widget.TextView) alarmRow.findViewById(R.id.date_textview)).getText());
        alarmRow.findViewById(R.id.alarm_switchCompat).performClick();
        // The switch starts on for completion 1 and writes 0 when turned off.
        assertEquals(0, (int) task(alarm).getCompletion());
        alarmRow.findViewById(R.id.alarm_switchCompat).performClick();
        assertEquals(1, (int) task(alarm).getCompletion());
    }

    @Test
    public void overdueRowMovesToTomorrowToNowOrIsMarkedComplete() {
        openedToday();
        int tomorrow = addTask("Call the bank", 0, "Morning", 0, 0);
        // Recurring 0 and -1 both show as overdue rows with move and complete buttons.
        int now = addTask("Post the letter", 0, "Morning", -1, 0);
        int done = addTask("Pay the rent", 0, "Morning", 0, 0);
        Home home = home();

        row(list(home), "Call the bank").findViewById(R.id.moveToTomorrow_button).performClick();
        assertEquals(2, (int) task(tomorrow).getRecurring());
        // Moving to tomorrow sets recurring 2 and takes the row off the list.
        assertNull(row(list(home), "Call the bank"));

        row(list(home), "Post the letter").findViewById(R.id.moveToNow_button).performClick();
        assertEquals(1, (int) task(now).getRecurring());
        assertEquals(period(), task(now).getBegin());
        // Moving to now sets recurring 1 and the current period as begin, and the row turns into a
        // normal task with a checkbox.
        assertNotNull(row(list(home), "Post the letter").findViewById(R.id.completion_checkbox));

        row(list(home), "Pay the rent").findViewById(R.id.markAsComplete_button).performClick();
        assertEquals(1, (int) task(done).getRecurring());
        assertEquals(1, (int) task(done).getCompletion());
        // Marking complete sets recurring 1 and completion 1 and removes the row from the list.
        assertNull(row(list(home), "Pay the rent"));
    }

    @Test
    public void eachDayPassedRunsOneUpkeepPass() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Service1 alone marks the first run as done, so nothing is seeded; Last_open two days
        // back makes Home run two passes.
        prefs().edit().putInt("Service1", 1).putInt("Last_open", today - 2).commit();
        int doneOnce = addTask("done once", 1, "Morning", 1, 0);
        int alarm = addTask("null", 1, "7:30", 1, 4);
        int habit = addTask("stretch", 1, "Morning", 3, 32222222);
        int weekly = addTask("bins", 0, "Morning", 1, 12000000);
        int monthly = addTask("rent", 0, "Morning", 1, 2);
        int later = addTask("dentist", 0, "Morning", 5, 0);

        home();

        assertNull(task(doneOnce));
        // The done one-off and today's one-shot alarm are deleted.
        assertNull(task(alarm));
        assertEquals(0, (int) task(habit).getCompletion());
        // The habit is counted down from 3 to 1 and its completion is reset.
        assertEquals(1, (int) task(habit).getRecurring());
        // Reset to 8 on the first pass, then counted down on both.
        assertEquals(6, (int) task(weekly).getRecurring());
        int daysInMonth = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        // The reset gives the days in the month plus one, and two countdowns leave that minus one.
        assertEquals(daysInMonth - 1, (int) task(monthly).getRecurring());
        // The row due in 5 days is counted down twice, to 3.
        assertEquals(3, (int) task(later).getRecurring());
        assertEquals(today, prefs().getInt("Last_open", 0));
    }

    @Test
    public void upkeepCountsTheDaysPassedSinceTheLastDayOfLastYear() {
        Calendar lastYear = Calendar.getInstance();
        int today = lastYear.get(Calendar.DAY_OF_YEAR);
        lastYear.add(Calendar.YEAR, -1);
        // Last_open is last year's final day of year, for example 365, which is larger than
        // today's. The row due today + 3 ending at 3 shows the gap counted across the year end:
        // from day 365 to day 3 is three passes.
        prefs().edit().putInt("Service1", 1).putInt("Last_open", lastYear.getActualMaximum(Calendar.DAY_OF_YEAR)).commit();
        int later = addTask("dentist", 0, "Morning", today + 3, 0);

        home();

        assertEquals(3, (int) task(later).getRecurring());
        assertEquals(today, prefs().getInt("Last_open", 0));
    }

    @Test
    public void menuOpensScreensAndPagesAndButtonsOpenTheForms() {
        openedToday();
        Home home = home();
        Toolbar bar = home.findViewById(android.support.v7.appcompat.R.id.action_bar);
        String[] opened = new String[4];
        int[] items = {R.id.notifications, R.id.subscriptions, R.id.rateUs, R.id.privacyPolicy};
        // Clears the activities started while Home was built, so each read below returns the
        // intent of that menu item.
        shadowOf(app()).clearNextStartedActivities();
        for (int i = 0; i < items.length; i++) {
            assertTrue(home.onOptionsItemSelected(bar.getMenu().findItem(items[i])));
            Intent intent = shadowOf(app()).getNextStartedActivity();
            // External pages have no component, so they are named by action and host instead.
            opened[i] = intent.getComponent() != null ? intent.getComponent().getShortClassName()
                    : intent.getAction() + " " + intent.getData().getHost();
        }
        assertArrayEquals(new String[]{".Notifications", ".Subscriptions",
                Intent.ACTION_VIEW + " play.google.com", Intent.ACTION_VIEW + " termsfeed.com"}, opened);

        LinearLayout buttons = home.findViewById(R.id.navigation_linearLayout);
        String[] forms = {".Task_Add", ".Alarm_Add", ".Upcoming"};
        for (int i = 0; i < forms.length; i++) {
            buttons.getChildAt(i).performClick();
            assertEquals(forms[i], shadowOf(app()).getNextStartedActivity().getComponent().getShortClassName());
        }
    }

    @Test
    public void onlyAlarmsOfThisPeriodShowAndTimedTasksAreSortedByTime() {
        openedToday();
        addTask("Alarm now", 1, hourIn(true) + ":00", 1, 4);
        // hourIn(false) is 12 hours off, which lies in another part of the day, so that alarm must
        // not show.
        addTask("Alarm later", 1, hourIn(false) + ":00", 1, 4);
        addTask("Read @9:30", 0, "Always", 1, 0);
        addTask("Untimed", 0, "Always", 1, 0);
        addTask("Walk @9:05", 0, "Always", 1, 0);
        addTask("Cook @8:45", 0, "Always", 1, 0);

        String screen = screen(home());
        assertTrue(screen, screen.contains("Alarm now"));
        assertFalse(screen, screen.contains("Alarm later"));
        // Timed tasks take the slots of timed tasks in time order; untimed ones keep theirs.
        String[] order = {"8:45", "Untimed", "9:05", "9:30"};
        int last = -1;
        for (String text : order) {
            // Each text must appear after the previous one, which checks order without fixing the
            // layout.
            assertTrue(screen, screen.indexOf(text) > last);
            last = screen.indexOf(text);
        }
    }

    @Test
    public void timeTagsWithoutMinutesSortAsTheWholeHour() {
        openedToday();
        addTask("Plan: agenda @5pm", 0, "Always", 1, 0);
        addTask("Boil @9:30", 0, "Always", 1, 0);
        addTask("Stretch @7:", 0, "Always", 1, 0);
        addTask("Fry @9:10", 0, "Always", 1, 0);
        String screen = screen(home());
        // A tag with no minutes, such as @5pm or @7:, sorts as the whole hour, giving 5pm, 7:,
        // 9:10, 9:30. The tag shows on its own line and is cut from the text, leaving a trailing
        // space. The colon in "Plan: agenda" is not taken as a time.
        assertTrue(screen, screen.startsWith("5pm\nPlan: agenda \n7:\nStretch \n9:10\nFry \n9:30\nBoil \n"));
    }
}
