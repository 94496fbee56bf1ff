/*
 * Robolectric tests of the Upcoming screen: each calls openedToday(), adds tasks with addTask,
 * builds the activity and compares the text that screen() reads from it line by line. The first
 * test also taps checkboxes, the alarm switch and rows, and checks the completion values, the
 * activities started and the stored ID preference. The other two check how time tags order the
 * tasks within one day.
 */
package elviria.cambio.com.productive;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static elviria.cambio.com.productive.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpcomingTest {

    @Test
    public void cardsShowTodayByPeriodThenTomorrowThenEachLaterDay() {
        openedToday();
        // In the expected order, a fourth argument of 1 puts a task under today, 2 under Tomorrow
        // and 4 under the date three days on, and Laundry's 0 is shown with today's Night tasks.
        int breakfast = addTask("Breakfast", 0, "Morning", 1, 0);
        int alarm = addTask("Wake", 1, "7:0", 1, 4);
        int overdue = addTask("Laundry", 0, "Night", 0, 0);
        addTask("Sleep", 0, "Night", 1, 0);
        addTask("Pack", 0, "Afternoon", 2, 0);
        addTask("Flight @9:15", 0, "Evening", 4, 0);
        Upcoming upcoming = Robolectric.buildActivity(Upcoming.class).setup().get();

        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_YEAR, 3);
        // The alarm's "7:0" is shown as "7:00", and "Flight @9:15" is shown as the header "9:15"
        // above the text "Flight ".
        String[] order = {"Morning", "Breakfast", "7:00", "Wake", "Night", "Laundry", "Sleep", "Tomorrow", "Pack",
                new SimpleDateFormat("EEEE, d MMM yyyy", Locale.ENGLISH).format(later.getTime()), "9:15", "Flight "};
        assertEquals(String.join("\n", order), screen(upcoming));

        View list = upcoming.findViewById(R.id.upcoming_tasks_linear_layout);
        row(list, "Breakfast").findViewById(R.id.completion_checkbox).performClick();
        // Ticking a checkbox sets completion to 1, for the overdue task too, while toggling the
        // alarm switch leaves completion at 0.
        assertEquals(1, (int) task(breakfast).getCompletion());
        row(list, "Laundry").findViewById(R.id.completion_checkbox).performClick();
        assertEquals(1, (int) task(overdue).getCompletion());
        row(list, "Wake").findViewById(R.id.alarm_switchCompat).performClick();
        assertEquals(0, (int) task(alarm).getCompletion());

        // Pairs of row text and the activity that tapping that row should start, so the loop steps
        // by 2.
        String[] opens = {"Flight", ".Task_Edit", "Wake", ".Alarm_Edit"};
        for (int i = 0; i < opens.length; i += 2) {
            row(list, opens[i]).performClick();
            assertEquals(opens[i + 1], shadowOf(upcoming).getNextStartedActivity().getComponent().getShortClassName());
        }
        // Opening the alarm row stores its task id under "ID" in the preferences.
        assertEquals(alarm, prefs().getInt("ID", 0));

        upcoming.onBackPressed();
        assertEquals(".Home", shadowOf(upcoming).getNextStartedActivity().getComponent().getShortClassName());
    }

    @Test
    public void timedTasksAreSortedByHourThenMinute() {
        openedToday();
        addTask("Shop @10:50", 0, "Morning", 1, 0);
        addTask("Post @9:10", 0, "Morning", 1, 0);
        addTask("Call @10:20", 0, "Morning", 1, 0);
        String screen = screen(Robolectric.buildActivity(Upcoming.class).setup().get());
        // Hour is compared first, so 9:10 comes before 10:20 and 10:50, and then minutes order
        // 10:20 before 10:50.
        assertEquals("Morning\n9:10\nPost \n10:20\nCall \n10:50\nShop ", screen);
    }

    @Test
    public void timeTagsWithoutMinutesKeepTheirPlaceWhileTheOthersAreSorted() {
        openedToday();
        // Tags such as "7:" and "5pm" keep the place they were added in, and only full hour:minute
        // tags move: Shop and Call swap, while Stretch stays first and Plan stays last.
        addTask("Stretch @7:", 0, "Morning", 1, 0);
        addTask("Shop @10:50", 0, "Morning", 1, 0);
        addTask("Call @10:20", 0, "Morning", 1, 0);
        addTask("Plan: agenda @5pm", 0, "Morning", 1, 0);
        addTask("Swim @8:", 0, "Morning", 2, 0);
        addTask("Bake @11:40", 0, "Morning", 2, 0);
        addTask("Read @11:05", 0, "Morning", 2, 0);
        addTask("Visa: forms @4pm", 0, "Morning", 2, 0);
        String screen = screen(Robolectric.buildActivity(Upcoming.class).setup().get());
        // Text before the @, such as "Plan: agenda ", keeps its own colon.
        assertEquals("Morning\n7:\nStretch \n10:20\nCall \n10:50\nShop \n5pm\nPlan: agenda \n"
                + "Tomorrow\n8:\nSwim \n11:05\nRead \n11:40\nBake \n4pm\nVisa: forms ", screen);
    }
}
