/*
 * Fills the alarm store with one future and three past reminders, sends ACTION_BOOT_COMPLETED and
 * reads which reminders are then scheduled for Task_Notification_BroadcastReceiver. A future
 * reminder keeps its time and a past one-off is removed from the store. Past repeating reminders
 * move to their next weekly day or to one month on.
 */
package elviria.cambio.com.productive;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import static elviria.cambio.com.productive.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiverOnBootTest {

    /**
     * The HH:mm form of the time is stored beside its millis, and the text fills both text fields.
     */
    private static void store(long time, String fullText, int frequency) {
        String hhmm = new SimpleDateFormat("HH:mm").format(time);
        alarms().addAlarm(new Database_Alarms(null, time, hhmm, fullText, fullText, frequency));
    }

    @Test
    public void bootSetsFutureRemindersAgainAndMovesOrDropsPastOnes() {
        Calendar hourAgo = Calendar.getInstance();
        hourAgo.add(Calendar.HOUR_OF_DAY, -1);
        Calendar inAnHour = Calendar.getInstance();
        inAnHour.add(Calendar.HOUR_OF_DAY, 1);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Yesterday at 09:00 gives a fixed clock time, so the date one month later can be compared
        // by day.
        yesterday.set(Calendar.HOUR_OF_DAY, 9);
        yesterday.set(Calendar.MINUTE, 0);
        store(inAnHour.getTimeInMillis(), "future", 0);
        store(hourAgo.getTimeInMillis(), "past once", 0);
        store(hourAgo.getTimeInMillis(), "past weekly", 12121111);
        store(yesterday.getTimeInMillis(), "past monthly", 2);

        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Map<String, Long> set = new HashMap<>();
        for (ScheduledAlarm alarm : scheduled(Task_Notification_BroadcastReceiver.class)) {
            // Keyed by the full text, so each reminder's trigger time can be looked up by name.
            set.put(intent(alarm.operation).getStringExtra("task_full_text"), alarm.triggerAtTime);
        }
        // Three, because the past one-off is dropped rather than rescheduled.
        assertEquals(3, set.size());
        assertEquals(inAnHour.getTimeInMillis(), (long) set.get("future"));
        assertTrue(alarms().get_specific_alarm("past once").isEmpty());

        // The weekly one, stored with Monday and Wednesday, lands on the day daysToNext gives for
        // those two days, at the stored hour and minute.
        assertEquals(day(daysToNext(Calendar.MONDAY, Calendar.WEDNESDAY), hourAgo.get(Calendar.HOUR_OF_DAY), hourAgo.get(Calendar.MINUTE)), day(set.get("past weekly")));

        yesterday.add(Calendar.MONTH, 1);
        assertEquals(day(yesterday.getTimeInMillis()), day(set.get("past monthly")));
    }
}
