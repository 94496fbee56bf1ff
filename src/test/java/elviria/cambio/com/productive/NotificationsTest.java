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
        select(TaskAddTest.form("Run @7:30", 0), R.id.submit);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        alarms().addAlarm(new Database_Alarms(null, tomorrow.getTimeInMillis(), "06:00", "Gym ", "Gym @6:00", 12121111));

        ActivityController<Notifications> controller = Robolectric.buildActivity(Notifications.class).setup();
        SimpleDateFormat header = new SimpleDateFormat("EEE, d MMM");
        assertEquals(String.join("\n", header.format(Calendar.getInstance().getTime()), "Run ", "07:30",
                header.format(tomorrow.getTime()), "Gym ", "06:00", "Notification repeats on: M W "),
                screen(controller.get()));

        row(controller.get().findViewById(R.id.notifications_linear_layout), "Run")
                .findViewById(R.id.delete_imageButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, alarms().getAlarms().size());

        row(controller.get().findViewById(R.id.notifications_linear_layout), "Run")
                .findViewById(R.id.delete_imageButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms().get_specific_alarm("Run @7:30").isEmpty());
        assertTrue(scheduled(Task_Notification_BroadcastReceiver.class).isEmpty());
        assertFalse(screen(controller.get()).contains("Run"));
    }
}
