/*
 * Drives the alarm screens under Robolectric: each test fills the add or edit form through its
 * views, then submits through the action bar or Back. It then checks the rows written to the
 * Recurring table and the alarms the shadow AlarmManager holds for the notification receiver.
 * Later tests fire the scheduled pending intents to check the notification, its Dismiss action,
 * the rescheduling of repeating alarms and the ringtone service. Expected days come from the real
 * clock through daysTo, weekday and App.daysToNext, so the assertions hold on whatever day the
 * suite runs.
 */
package elviria.cambio.com.productive;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static elviria.cambio.com.productive.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Returns the form unsubmitted, so a test can still change it before submitting. Repeat is
     * ticked only when days are given. Each day is a Calendar weekday (Sunday 1 to Saturday 7) and
     * indexes the Sunday-first TaskAddTest.DAYS at day - 1, so Calendar.MONDAY (2) clicks DAYS[1].
     */
    private static Alarm_Add form(String title, int hour, int minute, int... days) {
        // Runs before the activity is built, so the Home screen that a submit opens finds today's
        // upkeep already done and leaves the new rows alone.
        openedToday();
        Alarm_Add form = Robolectric.buildActivity(Alarm_Add.class).setup().get();
        ((EditText) form.findViewById(R.id.task_edit_text)).setText(title);
        TimePicker picker = form.findViewById(R.id.timePicker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        if (days.length > 0) {
            form.findViewById(R.id.repeat_checkbox).performClick();
        }
        for (int day : days) {
            form.findViewById(TaskAddTest.DAYS[day - 1]).performClick();
        }
        return form;
    }

    /**
     * Gives the days from today to the weekday, 0 when it is today. Adding 7 before the modulo
     * keeps the result non-negative: from Friday (6) to Monday (2) gives (2 - 6 + 7) % 7 = 3.
     */
    private static int daysTo(int weekday) {
        return (weekday - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 7) % 7;
    }

    @Test
    public void oneShotAlarmIsStoredForTodayOrTomorrowAndScheduled() {
        Alarm_Add form = form("Wake", 6, 45);
        assertTrue(select(form, R.id.submit));
        assertEquals(".Home", shadowOf(form).getNextStartedActivity().getComponent().getShortClassName());

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 6);
        today.set(Calendar.MINUTE, 45);
        // ahead is 1 when 6:45 today is already past, so the one-shot alarm belongs to tomorrow.
        // The stored recurring value is then ahead + 1: 1 for today, 2 for tomorrow.
        int ahead = today.before(Calendar.getInstance()) ? 1 : 0;
        // Looks for the row in today's list first and in tomorrow's list otherwise, matching the
        // choice made for ahead.
        Database_Tasks stored = tasks().getTasks().isEmpty() ? tasks().getTomorrowTasks().get(0) : tasks().getTasks().get(0);
        // The row must have completion 1, begin "6:45" and frequency 4, the value these tests give
        // one-shot alarms.
        assertEquals("Wake 1 6:45 " + (ahead + 1) + " 4", stored.getTask() + " " + stored.getCompletion() + " "
                + stored.getBegin() + " " + stored.getRecurring() + " " + stored.getFrequency());

        List<ScheduledAlarm> alarms = scheduled(Alarm_Notification_BroadcastReceiver.class);
        assertEquals(1, alarms.size());
        assertEquals(day(ahead, 6, 45), day(alarms.get(0).triggerAtTime));
        // The trigger time must be a whole multiple of 60000 ms, so no seconds or milliseconds are
        // left over.
        assertEquals(0, alarms.get(0).triggerAtTime % 60000);
        assertEquals("6:45", intent(alarms.get(0).operation).getStringExtra("alarm_time"));
        // The pending intent's extras must match the stored row: alarm_time is its begin text and
        // alarm_id is its ID.
        assertEquals((int) stored.getID(), intent(alarms.get(0).operation).getIntExtra("alarm_id", 0));
        // The request code here is 6045 for 6:45; the edit test below expects 6050 after the time
        // changes to 6:50.
        assertEquals(6045, shadowOf(alarms.get(0).operation).getRequestCode());
    }

    /** The weekday of today plus the days. */
    private static int weekday(int daysAhead) {
        // Maps today plus daysAhead onto Calendar's 1-to-7 weekday range: Saturday (7) plus 2
        // gives (7 + 2 - 1) % 7 + 1 = 2, which is Monday.
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + daysAhead - 1) % 7 + 1;
    }

    @Test
    public void repeatingAlarmStoresOneRowPerDayAndSchedulesTheSoonest() {
        // Today's 0:00 has passed and moves a week on, so the day two days ahead is set.
        select(form("Run", 0, 0, weekday(0), weekday(2)), R.id.submit);
        // Stores one row per ticked day, with recurring 1 and 3, yet schedules a single system
        // alarm.
        assertEquals(Arrays.asList(1, 3), recurringOf("Run"));
        List<ScheduledAlarm> alarms = scheduled(Alarm_Notification_BroadcastReceiver.class);
        assertEquals(1, alarms.size());
        assertEquals(day(2, 0, 0), day(alarms.get(0).triggerAtTime));

        // Monday and Friday are stored as two rows that share the frequency code 42111211, the
        // same code repeatingAlarmFormShowsItsDays loads for those two days.
        Alarm_Add form = form("Gym", 6, 45, Calendar.MONDAY, Calendar.FRIDAY);
        select(form, R.id.submit);
        assertEquals(2, number("SELECT count(*) FROM Recurring WHERE frequency = 42111211 AND begin = '6:45'"));
        // The smallest recurring value must belong to the nearer of the two weekdays, so it equals
        // the fewer days to Monday or Friday, plus one.
        assertEquals(Math.min(daysTo(Calendar.MONDAY), daysTo(Calendar.FRIDAY)) + 1, (int) recurringOf("Gym").get(0));

        // The same form submitted again takes only the days ticked then.
        form.findViewById(R.id.checkbox_m).performClick();
        select(form, R.id.submit);
        // After Monday is unticked, the code becomes 41111211 and only one row carries it.
        assertEquals(1, number("SELECT count(*) FROM Recurring WHERE frequency = 41111211"));
    }

    @Test
    public void repeatingAlarmWithNoDayIsRefused() {
        Alarm_Add form = form("Gym", 6, 45);
        // The form starts with Repeat off because no days are given; this click turns it on with
        // no day ticked.
        form.findViewById(R.id.repeat_checkbox).performClick();
        select(form, R.id.submit);
        assertEquals("Please select at least one day", ShadowToast.getTextOfLatestToast());
        // A refused submit writes no row at all.
        assertEquals(0, number("SELECT count(*) FROM Recurring"));
    }

    @Test
    public void alarmRowOpensItsFormWhereBackSavesItAnewAndDeleteRemovesIt() throws Exception {
        openedToday();
        // Uses the current hour so that the alarm falls in the part of the day that Home lists.
        int hour = hourIn(true);
        int id = addTask("Wake", 1, hour + ":10", 1, 4);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        row(home.findViewById(R.id.tasks_minimal_linearlayout), "Wake").performClick();
        // Picks up the activity that tapping the row started and builds it.
        Alarm_Edit edit = (Alarm_Edit) Launch.start(Launch.nextOwnActivity(app()));

        assertEquals("Wake", ((EditText) edit.findViewById(R.id.task_edit_text)).getText().toString());
        TimePicker picker = edit.findViewById(R.id.timePicker);
        assertEquals(hour + ":10", picker.getCurrentHour() + ":" + picker.getCurrentMinute());
        assertFalse(((CheckBox) edit.findViewById(R.id.repeat_checkbox)).isChecked());

        picker.setCurrentMinute(20);
        edit.onBackPressed();
        // Back saves the edit as a new row: the old ID is gone, and the row found by its new time
        // keeps frequency 4, with one system alarm left.
        assertNull(task(id));
        int saved = tasks().getAlarm(hour + ":20");
        assertEquals(4, (int) task(saved).getFrequency());
        assertEquals(1, scheduled(Alarm_Notification_BroadcastReceiver.class).size());

        // The edit form reads the row to show from the ID preference, so the preference is set
        // before the form is built.
        prefs().edit().putInt("ID", saved).commit();
        edit = Robolectric.buildActivity(Alarm_Edit.class).setup().get();
        assertTrue(select(edit, R.id.delete));
        assertEquals(0, number("SELECT count(*) FROM Recurring"));
        // Delete removes both the row and its scheduled alarm.
        assertEquals(0, scheduled(Alarm_Notification_BroadcastReceiver.class).size());
    }

    @Test
    public void editReplacesTheOldSystemAlarmAndARefusedEditKeepsTheAlarm() {
        select(form("Wake", 6, 45), R.id.submit);
        prefs().edit().putInt("ID", tasks().getAlarm("6:45")).commit();
        Alarm_Edit edit = Robolectric.buildActivity(Alarm_Edit.class).setup().get();
        ((TimePicker) edit.findViewById(R.id.timePicker)).setCurrentMinute(50);
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
        List<ScheduledAlarm> alarms = scheduled(Alarm_Notification_BroadcastReceiver.class);
        assertEquals(1, alarms.size());
        // Exactly one alarm remains, and it has the 6:50 request code, so the 6:45 alarm was not
        // left beside the new one.
        assertEquals(6050, shadowOf(alarms.get(0).operation).getRequestCode());

        prefs().edit().putInt("ID", tasks().getAlarm("6:50")).commit();
        edit = Robolectric.buildActivity(Alarm_Edit.class).setup().get();
        edit.findViewById(R.id.repeat_checkbox).performClick();
        edit.onBackPressed();
        // Repeat on with no day ticked makes Back refuse; the 6:50 row and its alarm both stay.
        assertEquals("Please select at least one day", ShadowToast.getTextOfLatestToast());
        assertEquals(1, number("SELECT count(*) FROM Recurring WHERE begin = '6:50'"));
        assertEquals(1, scheduled(Alarm_Notification_BroadcastReceiver.class).size());
    }

    @Test
    public void repeatingAlarmFormShowsItsDays() {
        // A row stored with the text "null" shows an empty title field; the code 42111211 is the
        // one the add form stored for Monday and Friday.
        prefs().edit().putInt("ID", addTask("null", 1, "6:5", 3, 42111211)).commit();
        Alarm_Edit edit = Robolectric.buildActivity(Alarm_Edit.class).setup().get();
        assertEquals("", ((EditText) edit.findViewById(R.id.task_edit_text)).getText().toString());
        assertTrue(((CheckBox) edit.findViewById(R.id.repeat_checkbox)).isChecked());
        List<Boolean> days = new ArrayList<>();
        for (int day : TaskAddTest.DAYS) {
            days.add(((CheckBox) edit.findViewById(day)).isChecked());
        }
        // Sunday first: Monday and Friday.
        assertEquals(List.of(false, true, false, false, false, true, false), days);

        // Back stores only the days ticked now, and sets the soonest of them.
        edit.findViewById(R.id.checkbox_m).performClick();
        edit.findViewById(R.id.checkbox_f).performClick();
        edit.findViewById(TaskAddTest.dayAhead(0)).performClick();
        // Ticks the same relative days as the add test at 0:00, so the same stored values and the
        // same two-days-ahead alarm are expected.
        edit.findViewById(TaskAddTest.dayAhead(2)).performClick();
        TimePicker picker = edit.findViewById(R.id.timePicker);
        picker.setCurrentHour(0);
        picker.setCurrentMinute(0);
        edit.onBackPressed();
        assertEquals(Arrays.asList(1, 3), recurringOf("null"));
        List<ScheduledAlarm> alarms = scheduled(Alarm_Notification_BroadcastReceiver.class);
        assertEquals(1, alarms.size());
        assertEquals(day(2, 0, 0), day(alarms.get(0).triggerAtTime));
    }

    @Test
    public void enabledAlarmRingsUntilDismissedAndSchedulesItsNextDay() throws Exception {
        select(form("Gym", 6, 45, Calendar.MONDAY, Calendar.FRIDAY), R.id.submit);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        // Sends the pending intent of the first scheduled alarm, as the system does at trigger
        // time, then idles the looper so the receiver runs.
        fire(scheduled(Alarm_Notification_BroadcastReceiver.class).get(0).operation);

        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Alarm", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("6:45", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Dismiss", notification.actions[0].title.toString());
        // The sound comes from the ringtone service that firing the alarm starts.
        assertEquals(Alarm_Notification_Ringtone_Service.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        List<ScheduledAlarm> alarms = scheduled(Alarm_Notification_BroadcastReceiver.class);
        assertEquals(1, alarms.size());
        // Firing a repeating alarm leaves one alarm, set for the next ticked weekday after today.
        // daysToNext counts from tomorrow, so today itself never matches.
        assertEquals(day(daysToNext(Calendar.MONDAY, Calendar.FRIDAY), 6, 45), day(alarms.get(0).triggerAtTime));

        fire(notification.actions[0].actionIntent);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // Dismiss removes the notification and stops the ringtone service.
        assertEquals(Alarm_Notification_Ringtone_Service.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        // A switched-off alarm stays silent but keeps its next day set.
        tasks().task_incomplete(tasks().getAlarm("6:45"));
        // Delivers the alarm object kept from before directly; the idle afterwards lets the
        // broadcast run.
        shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        alarms = scheduled(Alarm_Notification_BroadcastReceiver.class);
        assertEquals(1, alarms.size());
        assertEquals(day(daysToNext(Calendar.MONDAY, Calendar.FRIDAY), 6, 45), day(alarms.get(0).triggerAtTime));
    }

    @Test
    public void dismissClosesTheNotificationItWasTappedOn() throws Exception {
        select(form("Wake", 6, 45), R.id.submit);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Ids are random, so the alarm rings until two notifications stand side by side.
        for (int i = 0; i < 50 && notifications.getActiveNotifications().length < 2; i++) {
            fire(scheduled(Alarm_Notification_BroadcastReceiver.class).get(0).operation);
        }
        StatusBarNotification[] shown = notifications.getActiveNotifications();
        fire(shown[0].getNotification().actions[0].actionIntent);
        assertEquals(1, notifications.getActiveNotifications().length);
        // Dismissing the first notification must close it alone, leaving the second with its ID.
        assertEquals(shown[1].getId(), notifications.getActiveNotifications()[0].getId());
    }

    @Test
    public void ringtoneServicePlaysTheDefaultAlarmSoundUntilDestroyed() throws Exception {
        // The device: a default alarm sound it can play, and the ringer turned up.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);

        // Robolectric's media player can prepare a data source only after info for it is
        // registered, as done above; startCommand passes flags 0 and start ID 1.
        ServiceController<Alarm_Notification_Ringtone_Service> service =
                Robolectric.buildService(Alarm_Notification_Ringtone_Service.class).create().startCommand(0, 1);
        // Reads the service's private ringtone by reflection, so the test checks the very object
        // the service plays.
        Field field = Alarm_Notification_Ringtone_Service.class.getDeclaredField("ringtone");
        field.setAccessible(true);
        Ringtone ringtone = (Ringtone) field.get(service.get());
        assertTrue(ringtone.isPlaying());
        service.destroy();
        assertFalse(ringtone.isPlaying());
    }
}
