/*
 * Exercises Task_Edit on tasks created through Task_Add or addTask. The screen must show the
 * stored text, time of day, frequency, days or date, and reminder. Saving or deleting must update
 * the Recurring table, the alarm store and the alarms scheduled for
 * Task_Notification_BroadcastReceiver together. Saving replaces the row, so the old id is gone
 * afterwards.
 */
package elviria.cambio.com.productive;

import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static elviria.cambio.com.productive.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskEditTest {

    private static Task_Edit edit(int id) {
        // The id is committed to the "ID" preference before the activity is built, since that is
        // all the test gives the screen to find its task.
        prefs().edit().putInt("ID", id).commit();
        return Robolectric.buildActivity(Task_Edit.class).setup().get();
    }

    @Test
    public void rowTapOpensTheStoredTaskAndUpSavesAndReschedulesIt() throws Exception {
        Task_Add add = TaskAddTest.form("Mum's run @7:30", 0);
        add.findViewById(R.id.reminder_radioButton_10Mins).performClick();
        select(add, R.id.submit);
        int id = (int) number("SELECT ID FROM Recurring");

        // Starts Home from the intent the submit sent, then the Task_Edit that the row tap starts,
        // as the app would.
        Home home = (Home) Launch.start(shadowOf(add).getNextStartedActivity());
        row(home.findViewById(R.id.tasks_minimal_linearlayout), "Mum's run").performClick();
        Task_Edit edit = (Task_Edit) Launch.start(Launch.nextOwnActivity(app()));

        EditText text = edit.findViewById(R.id.task_edit_text);
        assertEquals("Mum's run @7:30", text.getText().toString());
        // A 7:30 time shows as Morning on the time spinner.
        assertEquals("Morning", ((Spinner) edit.findViewById(R.id.time_spinner)).getSelectedItem());
        assertEquals(0, ((Spinner) edit.findViewById(R.id.frequency_spinner)).getSelectedItemPosition());
        assertEquals("Today", ((TextView) edit.findViewById(R.id.date_textview)).getText());
        assertTrue(((RadioButton) edit.findViewById(R.id.reminder_radioButton_10Mins)).isChecked());

        text.setText("Mum's run @8:00");
        // Up saves the edit and returns true.
        assertTrue(edit.onSupportNavigateUp());

        assertNull(task(id));
        // The saved text stores the apostrophe as "|$", so the query binds that form.
        assertEquals(1, number("SELECT count(*) FROM Recurring WHERE task = ? AND recurring = 1", "Mum|$s run @8:00"));
        List<ScheduledAlarm> alarms = scheduled(Task_Notification_BroadcastReceiver.class);
        assertEquals(1, alarms.size());
        // The ten-minute reminder follows the new time: 8:00 gives 07:50 with request code 7050
        // plus the new text's hashCode, and the old 07:20 alarm is gone.
        assertEquals(day(0, 7, 50), day(alarms.get(0).triggerAtTime));
        assertEquals(7050 + "Mum's run @8:00".hashCode(), shadowOf(alarms.get(0).operation).getRequestCode());
        assertEquals(1, alarms().getAlarms().size());
        assertEquals("07:50", alarms().get_specific_alarm("Mum's run @8:00").get(0).getUnique());
    }

    @Test
    public void weeklyTaskShowsItsDaysAndDeleteRemovesAllItsRowsAndItsReminder() {
        Task_Add add = TaskAddTest.form("Gym @6:00", 1);
        add.findViewById(R.id.checkbox_m).performClick();
        add.findViewById(R.id.checkbox_w).performClick();
        select(add, R.id.submit);
        assertEquals(1, scheduled(Task_Notification_BroadcastReceiver.class).size());

        // max(ID) opens one of the two rows that the two ticked days created.
        Task_Edit edit = edit((int) number("SELECT max(ID) FROM Recurring"));
        assertEquals(1, ((Spinner) edit.findViewById(R.id.frequency_spinner)).getSelectedItemPosition());
        assertTrue(((CheckBox) edit.findViewById(R.id.checkbox_m)).isChecked());
        assertFalse(((CheckBox) edit.findViewById(R.id.checkbox_tu)).isChecked());
        assertTrue(((CheckBox) edit.findViewById(R.id.checkbox_w)).isChecked());
        assertFalse(((CheckBox) edit.findViewById(R.id.habit_checkbox)).isChecked());

        // A refused edit leaves the task and its reminder as they were.
        edit.findViewById(R.id.checkbox_m).performClick();
        edit.findViewById(R.id.checkbox_w).performClick();
        // Back runs the same check as saving, and with no day ticked it shows the day message.
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Please select at least one day", ShadowToast.getTextOfLatestToast());
        assertEquals(2, number("SELECT count(*) FROM Recurring"));
        assertEquals(1, scheduled(Task_Notification_BroadcastReceiver.class).size());
        assertEquals(1, alarms().getAlarms().size());

        // Deleting a weekly task removes both of its day rows and its alarm, not just the row that
        // was opened.
        assertTrue(select(edit, R.id.delete));
        assertEquals(0, number("SELECT count(*) FROM Recurring"));
        assertEquals(0, scheduled(Task_Notification_BroadcastReceiver.class).size());
        assertEquals(0, alarms().getAlarms().size());
    }

    @Test
    public void oneOffTaskShowsItsDateAndDeleteRemovesOnlyThatRow() {
        openedToday();
        // Recurring 4 means three days ahead; the twin with the same text is for today.
        int id = addTask("Buy milk", 0, "Evening", 4, 0);
        int twin = addTask("Buy milk", 0, "Evening", 1, 0);

        Task_Edit edit = edit(id);
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, 3);
        // The date shows as the full weekday name, the day and the short month, in English.
        assertEquals(new SimpleDateFormat("EEEE, d MMM", Locale.ENGLISH).format(date.getTime()),
                ((TextView) edit.findViewById(R.id.date_textview)).getText());
        assertEquals("Evening", ((Spinner) edit.findViewById(R.id.time_spinner)).getSelectedItem());
        // With no @time in the text, the no-reminder choice is ticked.
        assertTrue(((RadioButton) edit.findViewById(R.id.reminder_radioButton_no)).isChecked());

        select(edit, R.id.delete);
        assertNull(task(id));
        // Only the opened id is deleted, even though the twin shares its text, time and frequency.
        assertNotNull(task(twin));
    }
}
