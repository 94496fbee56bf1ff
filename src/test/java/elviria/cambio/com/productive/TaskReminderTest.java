/*
 * Robolectric tests that add a task through the add form with an at-time reminder, fire the
 * reminder alarm the form schedules, and check the posted notification and the alarms left
 * afterwards. Each test starts with remind() and then reads the single notification it returns.
 * The tests pass frequency values 0, 1 and 2: with 0 no alarm is left after firing, with 1 and
 * picked days the next alarm falls on the next picked day, and with 2 it falls a month on.
 */
package elviria.cambio.com.productive;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

import static elviria.cambio.com.productive.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskReminderTest {

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Adds the task through Task_Add with the at-time reminder and fires the reminder it schedules. */
    private static Notification remind(String text, int frequency, int... days) throws Exception {
        Task_Add form = TaskAddTest.form(text, frequency);
        for (int day : days) {
            // Days are Calendar constants, where SUNDAY is 1, so day - 1 indexes DAYS from 0;
            // Calendar.MONDAY (2) clicks DAYS[1].
            form.findViewById(TaskAddTest.DAYS[day - 1]).performClick();
        }
        select(form, R.id.submit);
        // The notification appears only once the PendingIntent of the first alarm set for
        // Task_Notification_BroadcastReceiver is handed to fire.
        fire(scheduled(Task_Notification_BroadcastReceiver.class).get(0).operation);
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        // Exactly one notification must be posted, so the tests can read it at index 0.
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    @Test
    public void reminderShowsTheTaskAndMarkAsDoneCompletesIt() throws Exception {
        Notification notification = remind("Mum's run @7:30", 0);

        // The time tag is split off the task text: "Mum's run @7:30" gives the title "7:30" and
        // the text "Mum's run ", with its trailing space kept.
        assertEquals("7:30", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Mum's run ", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("event", notification.getChannelId());
        assertNotNull(notifications().getNotificationChannel("event"));
        assertEquals("MARK AS DONE", notification.actions[0].title.toString());
        // After a frequency-0 reminder fires, no alarm is left in the AlarmManager.
        assertEquals(0, alarms().getAlarms().size());

        // Pressing MARK AS DONE must set the stored completion to 1, clear the notification and
        // stop the ringtone service.
        fire(notification.actions[0].actionIntent);
        assertEquals(1, number("SELECT completion FROM Recurring WHERE task = ?", "Mum|$s run @7:30"));
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        assertEquals(Alarm_Notification_Ringtone_Service.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void weeklyReminderHasNoMarkAsDoneAndSetsTheNextPickedDay() throws Exception {
        Notification notification = remind("Gym @6:00", 1, Calendar.MONDAY, Calendar.WEDNESDAY);
        // A null actions array means this reminder has no MARK AS DONE button.
        assertNull(notification.actions);

        List<ScheduledAlarm> alarms = scheduled(Task_Notification_BroadcastReceiver.class);
        assertEquals(1, alarms.size());
        // Only the day and the 6:00 time are compared, through day(); daysToNext gives how far off
        // the next Monday or Wednesday is.
        assertEquals(day(daysToNext(Calendar.MONDAY, Calendar.WEDNESDAY), 6, 0), day(alarms.get(0).triggerAtTime));
        assertEquals(1, alarms().getAlarms().size());
        // The one AlarmManager alarm must be the same one scheduled for the receiver.
        assertEquals(alarms.get(0).triggerAtTime, alarms().getAlarms().get(0).getTime());
    }

    @Test
    public void monthlyReminderSetsTheSameTimeAMonthOn() throws Exception {
        Notification notification = remind("Rent @9:00", 2);
        assertEquals("MARK AS DONE", notification.actions[0].title.toString());

        // The expected time is today plus one month at 9:00; seconds are left as they are, so both
        // sides are compared through day().
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 9);
        month.set(Calendar.MINUTE, 0);
        assertEquals(1, alarms().getAlarms().size());
        long next = alarms().getAlarms().get(0).getTime();
        assertEquals(day(month.getTimeInMillis()), day(next));
        // Set under the reminder's own code, so it takes the fired one's place.
        List<ScheduledAlarm> alarms = scheduled(Task_Notification_BroadcastReceiver.class);
        assertEquals(1, alarms.size());
        assertEquals(next, alarms.get(0).triggerAtTime);
    }
}
