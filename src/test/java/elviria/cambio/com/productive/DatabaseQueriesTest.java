/*
 * Calls the Database_Queries upkeep methods directly on rows inserted through App.addTask, then
 * checks each row's recurring and completion values, or its deletion. The recurring helper maps a
 * missing row to null, so one list assertion covers both updated and deleted rows. In the first
 * test the countdown's expected values build on what the two resets left, so the calls must keep
 * their order.
 */
package elviria.cambio.com.productive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static elviria.cambio.com.productive.App.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DatabaseQueriesTest {

    /**
     * Fills an ArrayList rather than List.of because deleted rows contribute null, which List.of
     * rejects.
     */
    private static List<Integer> recurring(int... ids) {
        List<Integer> values = new ArrayList<>();
        for (int id : ids) {
            values.add(task(id) == null ? null : task(id).getRecurring());
        }
        return values;
    }

    @Test
    public void resetsCatchOnlyTheirCodesAtOneAndTheCountdownLowersEveryRow() {
        int weekly = addTask("weekly", 0, "Morning", 1, 12222222);
        int habit = addTask("habit", 1, "Morning", 1, 32222222);
        int alarm = addTask("alarm", 1, "7:0", 1, 42222222);
        int monthly = addTask("monthly", 0, "Morning", 1, 2);
        int once = addTask("once", 0, "Morning", 1, 0);
        int weeklyLater = addTask("weekly later", 0, "Morning", 2, 12222222);
        int overdue = addTask("overdue", 0, "Morning", 0, 0);

        tasks().update_weekly_tasks();
        // Only rows at recurring 1 with the codes 12222222, 32222222 and 42222222 jump to 8; the
        // same weekly code at recurring 2 is left alone.
        assertEquals(List.of(8, 8, 8, 1, 1, 2, 0), recurring(weekly, habit, alarm, monthly, once, weeklyLater, overdue));

        tasks().update_monthly_tasks();
        // Monthly rows at recurring 1 are set to the days in the current month plus one, for
        // example 31 + 1 = 32 in a 31-day month.
        int month = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) + 1;
        assertEquals(List.of(8, 8, 8, month, 1, 2, 0), recurring(weekly, habit, alarm, monthly, once, weeklyLater, overdue));

        tasks().update_tasks_countdown();
        // The countdown lowers every row by one, even below zero: the overdue 0 becomes -1.
        assertEquals(List.of(7, 7, 7, month - 1, 0, 1, -1), recurring(weekly, habit, alarm, monthly, once, weeklyLater, overdue));

        tasks().reset_completion();
        assertEquals(0, (int) task(habit).getCompletion());
        // reset_completion clears the habit's completion but leaves the alarm's at 1.
        assertEquals(1, (int) task(alarm).getCompletion());
    }

    @Test
    public void upkeepDeletesOnlyDoneOneOffsAndTodaysOneShotAlarms() {
        int doneOnce = addTask("done", 1, "Morning", 1, 0);
        int openOnce = addTask("open", 0, "Morning", 1, 0);
        int doneMonthly = addTask("monthly", 1, "Morning", 1, 2);
        int doneLater = addTask("later", 1, "Morning", 2, 0);
        int oneShot = addTask("null", 0, "7:0", 1, 4);
        int oneShotTomorrow = addTask("null", 1, "8:0", 2, 4);
        int repeating = addTask("null", 1, "9:0", 1, 42222222);

        tasks().delete_old_tasks();
        tasks().delete_old_alarms();

        // Removed are the done one-off due today and the one-shot alarm due today, even though it
        // was switched off. Kept are the open one-off, the done monthly row, the done one-off due
        // later, tomorrow's one-shot alarm and the repeating alarm.
        assertEquals(java.util.Arrays.asList(null, 1, 1, 2, null, 2, 1),
                recurring(doneOnce, openOnce, doneMonthly, doneLater, oneShot, oneShotTomorrow, repeating));
    }

    @Test
    public void deletesMatchTextEndingsOrExactTimes() {
        int weeklyA = addTask("Gym", 0, "Morning", 1, 12121111);
        int weeklyB = addTask("Gym", 0, "Morning", 3, 12121111);
        int longer = addTask("Go to the gym", 0, "Morning", 1, 0);
        int other = addTask("Gym bag", 0, "Morning", 1, 0);
        int alarmA = addTask("null", 1, "7:5", 1, 4);
        int alarmB = addTask("null", 1, "17:5", 1, 4);

        // Removes rows whose text ends with the word regardless of case, so "Go to the gym" goes
        // but "Gym bag" stays.
        tasks().delete_tasks_multiple("Gym");
        // The time must match exactly: "17:5" survives although it ends with "7:5".
        tasks().delete_alarm("7:5");

        assertEquals(java.util.Arrays.asList(null, null, null, 1, null, 1),
                recurring(weeklyA, weeklyB, longer, other, alarmA, alarmB));
    }
}
