/*
 * Tests the reminders screen against two tasks added through the real add form: a one-off run
 * today with a ten-minute reminder, and a weekly gym session tomorrow. It checks the screen text,
 * then deletes each task through its row's confirm dialog. Afterwards it reads back both the
 * stored alarms and the alarms scheduled for Task_Notification_BroadcastReceiver.
 */
package elviria.cambio.com.productive;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static elviria.cambio.com.productive.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void remindersAreListedByDateAndDeleteAsksThenCancelsTheReminder() {
        Task_Add add = TaskAddTest.form("Run @7:30", 0);
        add.findViewById(R.id.reminder_radioButton_10Mins).performClick();
        select(add, R.id.submit);
        add = TaskAddTest.form("Gym @6:00", 1);
        add.findViewById(TaskAddTest.dayAhead(1)).performClick();
        select(add, R.id.submit);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // Indexed by DAY_OF_WEEK minus one, where Sunday is 1; if tomorrow is Thursday (5),
        // days[4] gives "Th ".
        String[] days = {"Su ", "M ", "Tu ", "W ", "Th ", "Fr ", "Sa "};

        ActivityController<Notifications> controller = Robolectric.buildActivity(Notifications.class).setup();
        SimpleDateFormat header = new SimpleDateFormat("EEE, d MMM");
        // Each day header is followed by the task text with its @time cut off and then the
        // reminder time: 7:30 with the ten-minute choice shows 07:20, while the weekly row shows
        // 06:00 and its repeat day.
        assertEquals(String.join("\n", header.format(Calendar.getInstance().getTime()), "Run ", "07:20",
                header.format(tomorrow.getTime()), "Gym ", "06:00",
                "Notification repeats on: " + days[tomorrow.get(Calendar.DAY_OF_WEEK) - 1]), screen(controller.get()));

        row(controller.get().findViewById(R.id.notifications_linear_layout), "Run")
                .findViewById(R.id.delete_imageButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels, so both stored alarms must remain.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, alarms().getAlarms().size());

        for (String task : new String[]{"Run", "Gym"}) {
            row(controller.get().findViewById(R.id.notifications_linear_layout), task)
                    .findViewById(R.id.delete_imageButton).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs whatever the confirm click posted to the main looper before the screen
            // is read again.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(screen(controller.get()).contains(task));
        }
        assertTrue(alarms().getAlarms().isEmpty());
        assertTrue(scheduled(Task_Notification_BroadcastReceiver.class).isEmpty());
    }
}
