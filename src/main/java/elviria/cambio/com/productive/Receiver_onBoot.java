/*
 * Reschedules stored alarms with AlarmManager each time this receiver gets a broadcast; it does
 * not check the intent's action. onReceive loads every Database_Alarms row into parallel lists and
 * then handles each alarm in one case. An alarm whose time is still ahead is set again for that
 * time, and a past alarm with frequency 0 is deleted. A past alarm with a multi-digit frequency
 * moves to the next marked weekday, and a past one with frequency 2 moves one month on. Past
 * alarms with any other frequency are left as they are.
 */
package elviria.cambio.com.productive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Receiver_onBoot extends BroadcastReceiver {

    /**
     * Created in onReceive from the context passed in, because a BroadcastReceiver is not itself a
     * Context.
     */
    Database_Alarms_Queries table_alarms_db;
    List<Database_Alarms> alarms_list = new ArrayList<Database_Alarms>();
    /**
     * Parallel lists filled in onReceive; index n of each holds one field of the n-th alarm from
     * getAlarms.
     */
    ArrayList<Integer> id_list_string = new ArrayList<Integer>();
    ArrayList<Long> time_list_string = new ArrayList<Long>();
    ArrayList<String> unique_list_string = new ArrayList<String>();
    ArrayList<String> task_text_list_string = new ArrayList<String>();
    ArrayList<String> full_task_text_list_string = new ArrayList<String>();
    ArrayList<Integer> frequency_list_string = new ArrayList<Integer>();

    @Override
    public void onReceive(Context context, Intent intent) {

        // Read once, so every alarm in this pass is compared with the same instant.
        Calendar current_time = Calendar.getInstance();

        table_alarms_db = new Database_Alarms_Queries(context);
        alarms_list = table_alarms_db.getAlarms();
        for (Database_Alarms alarm : alarms_list) {
            id_list_string.add(alarm.getID());
            time_list_string.add(alarm.getTime());
            unique_list_string.add(alarm.getUnique());
            task_text_list_string.add(alarm.getTaskText());
            full_task_text_list_string.add(alarm.getFullTaskText());
            frequency_list_string.add(alarm.getFrequency());
        }

        // Each alarm takes one branch. The time test comes first, so the frequency matters only
        // for alarms that are already past; an alarm due at exactly this millisecond counts as
        // still ahead.
        for (int i = 0; i < id_list_string.size(); i++) {

            //if notification's time is higher than current time:
            if (time_list_string.get(i) >= current_time.getTimeInMillis()){

                Intent intent_original_alarm = new Intent(context, Task_Notification_BroadcastReceiver.class);
                intent_original_alarm.putExtra("frequency_value",frequency_list_string.get(i));
                intent_original_alarm.putExtra("task_time", unique_list_string.get(i));
                intent_original_alarm.putExtra("task_full_text", full_task_text_list_string.get(i));
                intent_original_alarm.putExtra("task_text", task_text_list_string.get(i));
                // The request code is the time string with ':' replaced by '0', plus the
                // frequency and the hash of the full task text. For example, "09:30" with
                // frequency 2 gives 9030 + 2 + the hash.
                PendingIntent named_original_alarm = PendingIntent.getBroadcast(context, Task_Notification_BroadcastReceiver.request_code(unique_list_string.get(i), frequency_list_string.get(i), full_task_text_list_string.get(i)), intent_original_alarm, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager_original_alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // setExactAndAllowWhileIdle (API 23 and up) also fires during Doze. setExact (API
                // 19 and up) keeps the exact time, which plain set no longer guarantees from API
                // 19 on. Older devices use set, which is exact there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager_original_alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time_list_string.get(i), named_original_alarm);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager_original_alarm.setExact(AlarmManager.RTC_WAKEUP, time_list_string.get(i), named_original_alarm);
                } else {
                    alarmManager_original_alarm.set(AlarmManager.RTC_WAKEUP, time_list_string.get(i), named_original_alarm);
                }
            } else if (frequency_list_string.get(i) == 0){
                // A past alarm with frequency 0 is not rescheduled; its rows are deleted by full
                // task text.
                table_alarms_db.delete_obsolete_alarms(full_task_text_list_string.get(i));
            } else if (String.valueOf(frequency_list_string.get(i)).length()>1) {

                // Multi-digit frequency: its decimal digits act as a day mask, and the first
                // marked day in the order built below gets one alarm at the stored hour and
                // minute.
                Integer[] day_sequence = new Integer[7];
                Calendar helper_calendar = Calendar.getInstance();
                // task_time must be digits, a colon and digits. Any other text makes parseInt or
                // the index 1 lookup throw, which ends the rest of this pass.
                String[] temp_task_time_array = unique_list_string.get(i).split(":");
                int temp_hr = Integer.parseInt(temp_task_time_array[0]);
                int temp_min = Integer.parseInt(temp_task_time_array[1]);
                helper_calendar.set(Calendar.HOUR_OF_DAY, temp_hr);
                helper_calendar.set(Calendar.MINUTE, temp_min);
                helper_calendar.set(Calendar.SECOND, 0);
                // Rotates Calendar's day numbers (Sunday 1 to Saturday 7) so that entry 0 is
                // today. On a Wednesday the order is 4, 5, 6, 7, 1, 2, 3.
                switch (current_time.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.SUNDAY:
                        day_sequence = new Integer[]{1, 2, 3, 4, 5, 6, 7};
                        break;
                    case Calendar.MONDAY:
                        day_sequence = new Integer[]{2, 3, 4, 5, 6, 7, 1};
                        break;
                    case Calendar.TUESDAY:
                        day_sequence = new Integer[]{3, 4, 5, 6, 7, 1, 2};
                        break;
                    case Calendar.WEDNESDAY:
                        day_sequence = new Integer[]{4, 5, 6, 7, 1, 2, 3};
                        break;
                    case Calendar.THURSDAY:
                        day_sequence = new Integer[]{5, 6, 7, 1, 2, 3, 4};
                        break;
                    case Calendar.FRIDAY:
                        day_sequence = new Integer[]{6, 7, 1, 2, 3, 4, 5};
                        break;
                    case Calendar.SATURDAY:
                        day_sequence = new Integer[]{7, 1, 2, 3, 4, 5, 6};
                }


                for (int j=0;j<7;j++){
                    // Reads the digit at the position named by each day number in turn. Position 7
                    // needs a frequency of at least eight digits.
                    if (frequency_list_string.get(i).toString().charAt(day_sequence[j]) == '2') {

                        Intent intent_original_alarm = new Intent(context, Task_Notification_BroadcastReceiver.class);
                        intent_original_alarm.putExtra("frequency_value",frequency_list_string.get(i));
                        intent_original_alarm.putExtra("task_time", unique_list_string.get(i));
                        intent_original_alarm.putExtra("task_full_text", full_task_text_list_string.get(i));
                        intent_original_alarm.putExtra("task_text", task_text_list_string.get(i));
                        PendingIntent named_original_alarm = PendingIntent.getBroadcast(context, Task_Notification_BroadcastReceiver.request_code(unique_list_string.get(i), frequency_list_string.get(i), full_task_text_list_string.get(i)), intent_original_alarm, PendingIntent.FLAG_UPDATE_CURRENT);
                        // Moves the stored hour and minute forward j+1 days from today's date.
                        helper_calendar.add(Calendar.DAY_OF_YEAR,j+1);
                        AlarmManager alarmManager_original_alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            alarmManager_original_alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, helper_calendar.getTimeInMillis(), named_original_alarm);
                        }  else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            alarmManager_original_alarm.setExact(AlarmManager.RTC_WAKEUP, helper_calendar.getTimeInMillis(), named_original_alarm);
                        } else {
                            alarmManager_original_alarm.set(AlarmManager.RTC_WAKEUP, helper_calendar.getTimeInMillis(), named_original_alarm);
                        }
                        // Stops at the first marked day, so at most one alarm is set for this
                        // entry.
                        break;
                    }

                }

            } else if(frequency_list_string.get(i) == 2){

                // Frequency 2: the stored time plus one calendar month, then hour and minute taken
                // from task_time and seconds cleared. Calendar clamps the day, so a time on the
                // 31st moved into a 30-day month lands on the 30th.
                Calendar helper_calendar = Calendar.getInstance();
                helper_calendar.setTimeInMillis(time_list_string.get(i));
                helper_calendar.add(Calendar.MONTH, 1);
                String[] temp_task_time_array = unique_list_string.get(i).split(":");
                int temp_hr = Integer.parseInt(temp_task_time_array[0]);
                int temp_min = Integer.parseInt(temp_task_time_array[1]);
                helper_calendar.set(Calendar.HOUR_OF_DAY, temp_hr);
                helper_calendar.set(Calendar.MINUTE, temp_min);
                helper_calendar.set(Calendar.SECOND, 0);

                Intent intent_original_alarm = new Intent(context, Task_Notification_BroadcastReceiver.class);
                intent_original_alarm.putExtra("frequency_value",frequency_list_string.get(i));
                intent_original_alarm.putExtra("task_time", unique_list_string.get(i));
                intent_original_alarm.putExtra("task_full_text", full_task_text_list_string.get(i));
                intent_original_alarm.putExtra("task_text", task_text_list_string.get(i));
                // Same request code and receiver as the other branches; with FLAG_UPDATE_CURRENT,
                // setting it again replaces any pending alarm for this PendingIntent instead of
                // adding a second one.
                PendingIntent named_original_alarm = PendingIntent.getBroadcast(context, Task_Notification_BroadcastReceiver.request_code(unique_list_string.get(i), frequency_list_string.get(i), full_task_text_list_string.get(i)), intent_original_alarm, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager_original_alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager_original_alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, helper_calendar.getTimeInMillis(), named_original_alarm);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager_original_alarm.setExact(AlarmManager.RTC_WAKEUP, helper_calendar.getTimeInMillis(), named_original_alarm);
                } else {
                    alarmManager_original_alarm.set(AlarmManager.RTC_WAKEUP, helper_calendar.getTimeInMillis(), named_original_alarm);
                }

            }
        }
    }
}
