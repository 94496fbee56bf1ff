/*
 * Drives the add-task form, Task_Add, through its views and menu, then checks the Recurring table,
 * the alarm store and the alarms scheduled for Task_Notification_BroadcastReceiver. For a one-off
 * task the stored recurring value is the number of days ahead plus one, and a weekly task gets one
 * row per ticked day. A time written as @H:MM in the text drives the reminder. Shared tasks are
 * posted to the test HttpServer, and SubscriptionServer.TASKS keeps what it receives by
 * subscription id. form, pickDate and dayAhead are reused by the other test classes.
 */
package elviria.cambio.com.productive;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.SubscriptionServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static elviria.cambio.com.productive.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskAddTest {

    /** Day checkboxes by Calendar.DAY_OF_WEEK, Sunday first. */
    static final int[] DAYS = {R.id.checkbox_su, R.id.checkbox_m, R.id.checkbox_tu, R.id.checkbox_w,
            R.id.checkbox_th, R.id.checkbox_f, R.id.checkbox_sa};

    /**
     * Builds a fresh form with the text typed in and the frequency spinner set by position;
     * openedToday() is called before each form is built.
     */
    static Task_Add form(String text, int frequency) {
        openedToday();
        Task_Add form = Robolectric.buildActivity(Task_Add.class).setup().get();
        ((EditText) form.findViewById(R.id.task_edit_text)).setText(text);
        ((Spinner) form.findViewById(R.id.frequency_spinner)).setSelection(frequency);
        return form;
    }

    static void pickDate(android.app.Activity form, int layout, int daysAhead) {
        // Tapping the date layout opens a DatePickerDialog, and the latest shown dialog is taken
        // to be that one.
        form.findViewById(layout).performClick();
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, daysAhead);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so whatever the confirm click posted has run before the caller
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The weekday checkbox for today plus the days. */
    static int dayAhead(int days) {
        // If today is Friday (6) and days is 2, the date is Sunday (1), which gives DAYS[0], the
        // Sunday box.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, days);
        return DAYS[date.get(Calendar.DAY_OF_WEEK) - 1];
    }

    @Test
    public void onceTasksAreStoredForTodayTomorrowOrAPickedDate() {
        Task_Add form = form("Buy milk", 0);
        // select returns true for the submit item, and the form then starts Home.
        assertTrue(select(form, R.id.submit));
        assertEquals(".Home", shadowOf(form).getNextStartedActivity().getComponent().getShortClassName());

        form = form("Book tickets", 0);
        pickDate(form, R.id.date_picker_add_task_linearlayout, 1);
        select(form, R.id.submit);

        form = form("Dentist", 0);
        pickDate(form, R.id.date_picker_add_task_linearlayout, 5);
        select(form, R.id.submit);

        form = form("Pay the rent", 2);
        select(form, R.id.submit);

        // Today gives 1, tomorrow 2 and five days ahead 6: one more than the number of days ahead.
        assertEquals(Arrays.asList(1), recurringOf("Buy milk"));
        assertEquals(Arrays.asList(2), recurringOf("Book tickets"));
        assertEquals(Arrays.asList(6), recurringOf("Dentist"));
        assertEquals("Always", task((int) number("SELECT ID FROM Recurring WHERE task = 'Dentist'")).getBegin());
        assertEquals(0, number("SELECT frequency FROM Recurring WHERE task = 'Dentist'"));
        assertEquals(2, number("SELECT frequency FROM Recurring WHERE task = 'Pay the rent'"));
        // Spinner position 2 is stored as frequency 2, with recurring 1 like a task for today.
        assertEquals(Arrays.asList(1), recurringOf("Pay the rent"));
    }

    @Test
    public void weeklyTaskStoresOneRowPerPickedDayWithItsCode() {
        Task_Add form = form("Gym", 1);
        form.findViewById(R.id.checkbox_m).performClick();
        form.findViewById(R.id.checkbox_w).performClick();
        form.findViewById(R.id.habit_checkbox).performClick();
        select(form, R.id.submit);

        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        List<Integer> expected = new ArrayList<>();
        for (int day : new int[]{Calendar.MONDAY, Calendar.WEDNESDAY}) {
            // The days from today to that weekday, plus one: if today is Tuesday (3), Monday (2)
            // gives (2-3+7)%7+1 = 7 and Wednesday (4) gives 2.
            expected.add((day - today + 7) % 7 + 1);
        }
        expected.sort(null);
        assertEquals(expected, recurringOf("Gym"));
        // Monday and Wednesday with the habit box ticked are stored as frequency 32121111 on both
        // rows.
        assertEquals(2, number("SELECT count(*) FROM Recurring WHERE frequency = 32121111"));
    }

    @Test
    public void emptyTextOrNoDayIsRefusedAndTheNextSubmitTakesOnlyTheDaysTickedThen() {
        select(form("", 0), R.id.submit);
        assertEquals("Please enter a task", ShadowToast.getTextOfLatestToast());
        select(form("Gym", 1), R.id.submit);
        assertEquals("Please select at least one day", ShadowToast.getTextOfLatestToast());
        // With a day ticked but no text, the text message is shown and nothing is stored.
        Task_Add form = form("", 1);
        form.findViewById(R.id.checkbox_sa).performClick();
        select(form, R.id.submit);
        assertEquals("Please enter a task", ShadowToast.getTextOfLatestToast());
        assertEquals(0, number("SELECT count(*) FROM Recurring"));

        ((EditText) form.findViewById(R.id.task_edit_text)).setText("Stretch");
        // Clicking Saturday again unticks it, so only Monday stays ticked; the single row with
        // 12111111 shows that submit reads the boxes as they are now.
        form.findViewById(R.id.checkbox_sa).performClick();
        form.findViewById(R.id.checkbox_m).performClick();
        select(form, R.id.submit);
        assertEquals(1, number("SELECT count(*) FROM Recurring WHERE frequency = 12111111"));
        assertEquals(1, number("SELECT count(*) FROM Recurring"));
    }

    @Test
    public void timedTaskSchedulesItsReminderAndStoresTheAlarm() {
        Task_Add form = form("Run @7:30", 0);
        // A time in the text picks the at-time reminder.
        assertTrue(((android.widget.RadioButton) form.findViewById(R.id.reminder_radioButton_onTime)).isChecked());
        select(form, R.id.submit);

        // Another task's reminder at the same time is set beside it.
        form = form("Bake @7:30", 0);
        // Bake is set for tomorrow, so its reminder lands a day after Run's at the same 07:30.
        pickDate(form, R.id.date_picker_add_task_linearlayout, 1);
        select(form, R.id.submit);

        form = form("Swim @18:00", 0);
        form.findViewById(R.id.reminder_radioButton_10Mins).performClick();
        select(form, R.id.submit);

        form = form("Read @21:15", 0);
        form.findViewById(R.id.reminder_radioButton_no).performClick();
        // With no reminder chosen, Read gets no alarm, so four tasks give three scheduled alarms.
        select(form, R.id.submit);

        List<ScheduledAlarm> alarms = scheduled(Task_Notification_BroadcastReceiver.class);
        assertEquals(3, alarms.size());
        List<String> times = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms) {
            Intent intent = intent(alarm.operation);
            // Day, time, text and PendingIntent request code are joined into one sortable line per
            // alarm.
            times.add(day(alarm.triggerAtTime) + " " + intent.getStringExtra("task_time") + " "
                    + intent.getStringExtra("task_full_text") + " " + shadowOf(alarm.operation).getRequestCode());
        }
        // Both lists are sorted, so the order in which alarms were scheduled does not matter.
        times.sort(null);
        // The request code is the reminder's hour times 1000, plus its minute, plus the text's
        // hashCode. Swim's ten-minute reminder at 17:50 gives 17050, and the two 07:30 reminders
        // differ only by their text hash.
        List<String> expected = Arrays.asList(day(0, 17, 50) + " 17:50 Swim @18:00 " + (17050 + "Swim @18:00".hashCode()),
                day(0, 7, 30) + " 07:30 Run @7:30 " + (7030 + "Run @7:30".hashCode()), day(1, 7, 30) + " 07:30 Bake @7:30 " + (7030 + "Bake @7:30".hashCode()));
        expected.sort(null);
        assertEquals(expected, times);
        assertEquals(3, alarms().getAlarms().size());
        // The stored alarm's unique value is the reminder time, not the task time.
        assertEquals("17:50", alarms().get_specific_alarm("Swim @18:00").get(0).getUnique());
    }

    @Test
    public void weeklyReminderOnTheDaySixDaysAheadIsScheduledThen() {
        Task_Add form = form("Run @7:30", 1);
        // Six days ahead is the furthest a weekly day can be from today, so the row's recurring
        // value is 7.
        form.findViewById(dayAhead(6)).performClick();
        select(form, R.id.submit);

        List<ScheduledAlarm> alarms = scheduled(Task_Notification_BroadcastReceiver.class);
        assertEquals(1, alarms.size());
        // The reminder is set for that day itself, six days ahead at 07:30.
        assertEquals(day(6, 7, 30), day(alarms.get(0).triggerAtTime));
        assertEquals(Arrays.asList(7), recurringOf("Run @7:30"));
    }

    @Test
    public void weeklyTaskWithAnUnreadableTimeIsStoredWithoutAReminder() {
        // A time with no minutes still stores the task as one row with recurring 2, but schedules
        // nothing and still goes Home.
        Task_Add form = form("Stretch @9:", 1);
        form.findViewById(dayAhead(1)).performClick();
        select(form, R.id.submit);
        assertEquals(Arrays.asList(2), recurringOf("Stretch @9:"));
        assertEquals(0, scheduled(Task_Notification_BroadcastReceiver.class).size());
        assertEquals(".Home", shadowOf(form).getNextStartedActivity().getComponent().getShortClassName());
    }

    @Test
    public void timePickerWritesTheTimeIntoTheText() {
        Task_Add form = form("Walk", 0);
        EditText text = form.findViewById(R.id.task_edit_text);
        for (int[] time : new int[][]{{7, 5}, {8, 15}}) {
            // Each pass reopens the time picker from the menu and confirms a time.
            select(form, R.id.time);
            TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
            dialog.updateTime(time[0], time[1]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first time is replaced, not appended: the text is one or more spaces followed only
        // by @8:15.
        assertTrue(text.getText().toString(), text.getText().toString().matches("Walk +@8:15"));
    }

    @Test
    public void firstStartExplainsTheTimeTagOnce() {
        Robolectric.buildActivity(Task_Add.class).setup();
        // getShownDialogs counts every dialog shown during the test, so a count still at 1 after
        // the second setup means no second explanation appeared.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Robolectric.buildActivity(Task_Add.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void sharedTaskIsPostedToThePickedSubscription() throws Exception {
        HttpServer server = server();
        try {
            Task_Add form = form("Team lunch", 0);
            RadioGroup group = form.findViewById(R.id.add_task_radiogroup);
            // The subscription radio buttons come from the server, so the test waits until all
            // three are added.
            idleUntil(() -> group.getChildCount() == 3);
            find(form.getWindow().getDecorView(), "Share").performClick();
            assertEquals(View.VISIBLE, group.getVisibility());
            find(group, "Work").performClick();
            select(form, R.id.submit);
            // The upload finishes after the click, so the test waits until the server holds the
            // task under Work's id "2".
            idleUntil(() -> SubscriptionServer.TASKS.containsKey("2"));
            // Fields in the posted row are separated by "|%".
            assertTrue(SubscriptionServer.TASKS.get("2").get(0).contains("|%Team lunch|%"));
        } finally {
            stop(server);
        }
    }

    @Test
    public void sharedWeeklyTaskThatFailsToUploadKeepsTheFormAndIsSentAgainWithTheDaysTickedThen() throws Exception {
        HttpServer server = server();
        try {
            // TASKS is static and kept across tests, so it is cleared to make the later wait
            // depend on this upload.
            SubscriptionServer.TASKS.clear();
            Task_Add form = form("Team run", 1);
            RadioGroup group = form.findViewById(R.id.add_task_radiogroup);
            idleUntil(() -> group.getChildCount() == 3);
            find(form.getWindow().getDecorView(), "Share").performClick();
            find(group, "Work").performClick();
            form.findViewById(R.id.checkbox_m).performClick();
            // Stopping the server makes the submit's upload fail.
            server.stop(0);
            select(form, R.id.submit);
            idleUntil(() -> "Upload failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
            // After the failed upload no activity was started, so the form stays open.
            assertNull(shadowOf(form).getNextStartedActivity());

            // Reassigning server lets the finally block stop the new server.
            server = server();
            // Monday is unticked and Friday ticked, and the sent row carries 11111211, the code
            // for the boxes as they stand at this submit.
            form.findViewById(R.id.checkbox_m).performClick();
            form.findViewById(R.id.checkbox_f).performClick();
            select(form, R.id.submit);
            idleUntil(() -> SubscriptionServer.TASKS.containsKey("2"));
            assertTrue(SubscriptionServer.TASKS.get("2").get(0).contains("|%11111211|%"));
        } finally {
            stop(server);
        }
    }

    @Test
    public void timeCatcherTakesTheWordAfterTheLastAt() {
        // time_catcher returns the H:MM after the last "@" without the trailing space, and "error"
        // when there is no such time.
        assertEquals("7:30", Task_Add.time_catcher("Run @7:30 "));
        // The "@" in a@b is passed over because the last "@" starts 9:15.
        assertEquals("9:15", Task_Add.time_catcher("mail a@b @9:15 now"));
        // The error cases are: no "@", a word that is not a time, "@" at the end, a letter among
        // the minute digits, and a missing hour.
        assertEquals("error", Task_Add.time_catcher("Run at 7:30"));
        assertEquals("error", Task_Add.time_catcher("Run @home"));
        assertEquals("error", Task_Add.time_catcher("Run 7:30@"));
        assertEquals("error", Task_Add.time_catcher("Run @7:3o"));
        assertEquals("error", Task_Add.time_catcher("Run @:30"));
    }
}
