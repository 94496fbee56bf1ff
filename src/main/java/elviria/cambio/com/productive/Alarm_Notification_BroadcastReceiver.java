/*
 * Runs when a scheduled alarm broadcast arrives. It reads the alarm time and task id from the
 * intent and loads that task from the tasks database. If the task's completion value is 1, it
 * posts an ongoing notification with a Dismiss action and starts the ringtone service; the Dismiss
 * action goes to the dismiss receiver, which cancels the notification and stops that service. When
 * the task's frequency is above 4, next_alarm registers another broadcast to this same receiver
 * with the same extras, so each firing sets up the next. The instance fields carry state between
 * the three methods, so onReceive must set time and id first.
 */
package elviria.cambio.com.productive;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class Alarm_Notification_BroadcastReceiver extends BroadcastReceiver {

    /**
     * Hour and minute separated by a colon; next_alarm parses it for the calendar and also turns
     * it into a request code.
     */
    String time;
    /**
     * completion_value and frequency_value are copied from the task row. If no row is found they
     * keep their earlier values, which are 0 on a new instance, so nothing is shown and nothing is
     * rescheduled.
     */
    int id, notification_id, completion_value, frequency_value;
    List<Database_Tasks> tasks_list = new ArrayList<Database_Tasks>();

    @Override
    public void onReceive(Context context, Intent intent) {
        time = intent.getExtras().getString("alarm_time");
        // Both keys are put by next_alarm; a missing alarm_id reads as 0.
        id = intent.getExtras().getInt("alarm_id");
        showNotification(context);
    }

    //Method to show notification
    private void showNotification(Context context) {
        Log.i("alarm", "visible");
        Database_Queries db = new Database_Queries(context);
        tasks_list = db.get_specific_task(id);
        // ID is the primary key, so at most one row comes back; with several rows the last one
        // would win.
        for(Database_Tasks task : tasks_list){
            completion_value = task.getCompletion();
            frequency_value = task.getFrequency();
        }
        Random rand = new Random();
        // nextInt(100) gives 0 to 99, so the id is a multiple of 100 from 0 to 9900. It serves as
        // the notification id and as the request code of both pending intents.
        notification_id = rand.nextInt(100)*100;
        if(completion_value == 1) {
            // The content intent wraps an empty Intent with no target component.
            PendingIntent intent = PendingIntent.getActivity(context, notification_id, new Intent(), 0);

            //Alarm Dismiss
            Intent intent_dismiss = new Intent(context, Alarm_Notification_BroadcastReceiver_Dismiss.class);
            intent_dismiss.putExtra("notificationId", "" + notification_id);
            // Each dismiss intent takes the notification id as its request code, so each keeps
            // its own id in its extras.
            PendingIntent dismiss = PendingIntent.getBroadcast(context, notification_id, intent_dismiss, PendingIntent.FLAG_UPDATE_CURRENT);


            NotificationCompat.Builder b = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle("Alarm")
                    .setContentText(time);
            b.setContentIntent(intent);
            //Vibration
            b.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
            //Cancel on Click
            b.setAutoCancel(true);
            //Ongoing Task
            b.setOngoing(true);

            //Action to Dismiss Alarm
            b.addAction(1, "Dismiss", dismiss);
            // Posting under notification_id lets the dismiss receiver cancel exactly this
            // notification using the id in its extras.
            NotificationManager n = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            //notification ID
            n.notify(notification_id, b.build());
            //Start Alarm Ringtone Service
            context.startService(new Intent(context, Alarm_Notification_Ringtone_Service.class));
        }
        // A repeating alarm keeps its next day set whether or not it rang.
        if(frequency_value>4) {
            next_alarm(context);
        }
    }

    /**
     * Builds today's date at the alarm's hour and minute, then walks the week starting at today's
     * day number. At the first frequency digit equal to '2' it sets one exact wake-up alarm i+1
     * days ahead.
     */
    public void next_alarm(Context context){
        Integer[] ordered_week = new Integer[7];
        Calendar calendar= Calendar.getInstance();
        Calendar cal_plus=Calendar.getInstance();
        String[] split;
        // time must be hour and minute around a colon; anything else makes parseInt or split[1]
        // throw.
        split = time.split(":");
        cal_plus.set(Calendar.HOUR_OF_DAY, Integer.parseInt(split[0]));
        cal_plus.set(Calendar.MINUTE, Integer.parseInt(split[1]));
        cal_plus.set(Calendar.SECOND, 0);
        cal_plus.set(Calendar.MILLISECOND, 0);
        // Each case rotates days 1 to 7 so the list starts at today's DAY_OF_WEEK, where Sunday is
        // 1; on Wednesday (4) it is {4,5,6,7,1,2,3}.
        switch (calendar.get(Calendar.DAY_OF_WEEK)){
            case Calendar.SUNDAY:
                ordered_week = new Integer[] {1,2,3,4,5,6,7};
                break;
            case Calendar.MONDAY:
                ordered_week = new Integer[] {2,3,4,5,6,7,1};
                break;
            case Calendar.TUESDAY:
                ordered_week = new Integer[] {3,4,5,6,7,1,2};
                break;
            case Calendar.WEDNESDAY:
                ordered_week = new Integer[] {4,5,6,7,1,2,3};
                break;
            case Calendar.THURSDAY:
                ordered_week = new Integer[] {5,6,7,1,2,3,4};
                break;
            case Calendar.FRIDAY:
                ordered_week = new Integer[] {6,7,1,2,3,4,5};
                break;
            case Calendar.SATURDAY:
                ordered_week = new Integer[] {7,1,2,3,4,5,6};
                break;
        }

        for(int i = 0; i<7; i++){
            // The decimal digits of frequency_value are read by position 1 to 7, so it needs at
            // least eight digits. Example: 31112111 on a Monday checks positions 2, 3 and 4;
            // position 4 holds the first '2', found at i = 2, so the alarm is set 3 days ahead.
            if(String.valueOf(frequency_value).charAt(ordered_week[i]) == '2'){
                Intent intent = new Intent(context, Alarm_Notification_BroadcastReceiver.class);
                intent.putExtra("alarm_time", time);
                intent.putExtra("alarm_id", id);
                // The request code is the time with its colon replaced by 0, so "07:30" becomes
                // 7030. With FLAG_UPDATE_CURRENT, another alarm at the same time reuses this
                // pending intent, and AlarmManager replaces the alarm set with it.
                PendingIntent alarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(time.replace(":", "0")), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // cal_plus still holds today's date at the alarm time, so adding i+1 days gives
                // the target day; only one add runs because the loop then breaks.
                cal_plus.add(Calendar.DAY_OF_YEAR, i+1);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze; from API
                // 19, plain set is inexact, so setExact is used instead.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal_plus.getTimeInMillis(), alarmIntent);
                // If API 19 - 22
                else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal_plus.getTimeInMillis(), alarmIntent);
                // Below API 19
                else
                    alarmManager.set(AlarmManager.RTC_WAKEUP, cal_plus.getTimeInMillis(), alarmIntent);
                // If no position holds '2', the loop ends without setting any further alarm.
                break;
            }
        }
    }
}
