/*
 * Shows a reminder notification when a scheduled broadcast arrives, then schedules the same
 * reminder's next occurrence. onReceive copies the intent's extras into fields and calls
 * showNotification. showNotification posts the notification, asks the alarms table to delete
 * obsolete entries for the task, and then picks next_alarm or next_monthly_alarm from the
 * frequency value. Those two methods read the fields set by onReceive, so they only work after it
 * has run. Each new alarm sends an intent with the same four extras back to this receiver and is
 * also added to the alarms table.
 */
package elviria.cambio.com.productive;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.Random;

public class Task_Notification_BroadcastReceiver extends BroadcastReceiver {
    /**
     * Set in onReceive, and read by the later methods instead of being passed to them as
     * parameters.
     */
    String text,full_text,time,display_time;
    /**
     * frequency_value is read as a digit string: its first digit decides whether the MARK AS DONE
     * action appears, its length picks weekly scheduling, and digits 1 to 7 are per-weekday flags
     * in next_alarm.
     */
    int frequency_value,notification_id;
    Database_Alarms_Queries table_alarms_db;
    @Override
    public void onReceive(Context context, Intent intent) {
        time = intent.getExtras().getString("task_time");
        text = intent.getExtras().getString("task_text");
        frequency_value =  intent.getExtras().getInt("frequency_value");
        full_text = intent.getExtras().getString("task_full_text");
        // Takes the first word after the last '@' as the title. For example, "Call mom @18:30
        // daily" gives "18:30 daily " and then "18:30". With no '@', lastIndexOf gives -1, so the
        // title is the first word of the whole text.
        display_time = full_text.substring(full_text.lastIndexOf("@") + 1) + " ";
        display_time = display_time.split(" ")[0];
        table_alarms_db = new Database_Alarms_Queries(context);
        showNotification(context);
    }

    private void showNotification(Context context){

        Log.i("notification","visible");
        Random r = new Random();
        // A multiple of 100 from 0 to 9900, used as the notification id and as the request code of
        // both PendingIntents. It is also passed on as a string so the mark-as-done receiver can
        // cancel this notification.
        notification_id = r.nextInt(100)*100;

        Intent resultIntent = new Intent(context,Home.class);
        // Tapping the notification body opens Home.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,notification_id,resultIntent,0);

        Intent broadcastIntent = new Intent(context,Task_Notification_BroadcastReceiver_MarkAsDone.class);
        broadcastIntent.putExtra("taskFullText",full_text);
        broadcastIntent.putExtra("notificationId",""+notification_id);
        // one request code per notification, so each action keeps its own task text
        PendingIntent actionIntent = PendingIntent.getBroadcast(context,notification_id,broadcastIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)   //set icon for notification
                .setContentTitle(display_time)
                .setContentText(text)
                .setVibrate(new long[] { 100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L })
                .setColor(Color.GREEN)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        builder.setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX);
        }
        builder.setDefaults(android.app.Notification.DEFAULT_SOUND);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        builder.setAutoCancel(true);
        // Only frequencies whose first digit is 3, 0 or 2 get the action; for example 2 or
        // 30000020 qualify, while 1 does not.
        if(String.valueOf(frequency_value).charAt(0) == '3' || String.valueOf(frequency_value).charAt(0) == '0' || String.valueOf(frequency_value).charAt(0) == '2') {
            builder.addAction(1, "MARK AS DONE", actionIntent);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O on, a notification's sound and vibration come from its channel rather
        // than the builder. Creating a channel with an id that already exists does not override
        // settings the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the channel object with the unique ID "event"
            NotificationChannel notificationChannel = new NotificationChannel("event", "Event Notification", NotificationManager.IMPORTANCE_HIGH);
            // Configure the color of the LED light, enable it and add it to the notifications.
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            // Enable vibration for the notifications that are sent to this channel and registers the vibration pattern.
            notificationChannel.enableVibration(true);
            notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI,null);
            notificationChannel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});
            // Tell NotificationManager to add the channel.
            builder.setChannelId("event");
            notificationManager.createNotificationChannel(notificationChannel);
        }     //so notification channel will be made every time a notification occurs

        // Posting with an id already in use replaces the earlier notification that has that id.
        notificationManager.notify(notification_id,builder.build());

        // This runs before the next alarm is added below, so the row added for the next occurrence
        // is not touched by this call.
        table_alarms_db.delete_obsolete_alarms(full_text);
        // Any multi-digit frequency gets weekly scheduling and the single digit 2 gets a monthly
        // repeat. Any other single digit schedules nothing further, so the reminder ends with this
        // notification.
        if(String.valueOf(frequency_value).length() > 1)
            next_alarm(context);
        else if(frequency_value == 2)
            next_monthly_alarm(context);
    }

    /**
     * The request code every place that sets or cancels a reminder uses: the reminder's "HH:mm"
     * with ':' replaced by '0', plus the frequency, plus the hash of the task's full text, so
     * reminders of different tasks at the same time stay apart.
     */
    static int request_code(String time, int frequency, String full_text) {
        // Example: "09:05" becomes "09005", parsed as 9005, and then the frequency and the hash
        // are added. int addition wraps on overflow, so the result stays deterministic for the
        // same inputs.
        return Integer.parseInt(time.replace(":", "0")) + frequency + full_text.hashCode();
    }

    /**
     * Searches the flagged weekdays starting from today and sets one exact alarm for the first
     * match. The broadcast from that alarm runs this search again, which keeps the weekly chain
     * going.
     */
    public void next_alarm(Context context) {

        Integer[] weekdays_order = new Integer[7];
        Calendar current_calendar = Calendar.getInstance();
        Calendar next_calendar = Calendar.getInstance();

        // time must be "HH:mm". Any other form makes parseInt throw or leaves no minute part.
        String time_parser_array[] = time.split(":");
        next_calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(time_parser_array[0]));
        next_calendar.set(Calendar.MINUTE,Integer.parseInt(time_parser_array[1]));
        next_calendar.set(Calendar.SECOND,0);

        // Rotates the week so weekdays_order starts with today. Calendar.SUNDAY to SATURDAY are 1
        // to 7, so each entry is also the index of that weekday's digit in the frequency string,
        // skipping the leading digit.
        int day = current_calendar.get(Calendar.DAY_OF_WEEK) , index = 0;
        switch(day) {
            case 1:
                weekdays_order = new Integer[]{Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY};
                break;

            case 2:
                weekdays_order = new Integer[]{Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
                break;

            case 3:
                weekdays_order = new Integer[]{Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY, Calendar.MONDAY};
                break;

            case 4:
                weekdays_order = new Integer[]{Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY};
                break;

            case 5:
                weekdays_order = new Integer[]{Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY};
                break;

            case 6:
                weekdays_order = new Integer[]{Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY};
                break;

            case 7:
                weekdays_order = new Integer[]{Calendar.SATURDAY, Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY};
                break;
        }
        // If none of positions 1 to 7 holds '2', no alarm is set and the weekly chain stops here.
        while(index < 7) {
            if(String.valueOf(frequency_value).charAt(weekdays_order[index]) == '2') {
                Intent new_intent = new Intent(context, Task_Notification_BroadcastReceiver.class);
                new_intent.putExtra("frequency_value", frequency_value);
                new_intent.putExtra("task_time", time);
                new_intent.putExtra("task_full_text", full_text);
                new_intent.putExtra("task_text", text);
                // "18:30" becomes 18030, plus frequency_value and the hash of full_text.
                // FLAG_UPDATE_CURRENT replaces a pending alarm with the same code and intent.
                PendingIntent new_ptr = PendingIntent.getBroadcast(context, request_code(time, frequency_value, full_text), new_intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // A match at position index adds index + 1 days to today's date, which is already
                // set to the task time. The alarm is therefore always at least one day ahead; for
                // example, a match at index 0 gives tomorrow at HH:mm.
                next_calendar.add(Calendar.DAY_OF_YEAR, index + 1);
                AlarmManager new_alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // setExactAndAllowWhileIdle also fires during Doze. On KitKat and later plain set
                // is inexact, so setExact is used there, and set only on older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    new_alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next_calendar.getTimeInMillis(), new_ptr);
                    table_alarms_db.addAlarm(new Database_Alarms(null, next_calendar.getTimeInMillis(), time, text, full_text, frequency_value));
                } else {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        new_alarmManager.setExact(AlarmManager.RTC_WAKEUP, next_calendar.getTimeInMillis(), new_ptr);
                        table_alarms_db.addAlarm(new Database_Alarms(null, next_calendar.getTimeInMillis(), time, text, full_text, frequency_value));
                    } else {
                        new_alarmManager.set(AlarmManager.RTC_WAKEUP, next_calendar.getTimeInMillis(), new_ptr);
                        table_alarms_db.addAlarm(new Database_Alarms(null, next_calendar.getTimeInMillis(), time, text, full_text, frequency_value));
                    }
                }
                // Stops after the first match, so a call never sets more than one alarm.
                break;      //from while loop
            }
            index++;
        }
    }

    /**
     * Reschedules the same task one calendar month ahead at its time of day, with the same extras
     * and request code as the weekly path.
     */
    public void next_monthly_alarm(Context context){

        Calendar new_calendar;
        new_calendar = Calendar.getInstance();

        String time_parser_array[] = time.split(":");
        new_calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(time_parser_array[0]));
        new_calendar.set(Calendar.MINUTE,Integer.parseInt(time_parser_array[1]));
        new_calendar.set(Calendar.SECOND,0);

        Intent new_intent = new Intent(context,Task_Notification_BroadcastReceiver.class);

        new_intent.putExtra("frequency_value",frequency_value);
        new_intent.putExtra("task_time",time);
        new_intent.putExtra("task_full_text",full_text);
        new_intent.putExtra("task_text",text);

        // As in the weekly code, "18:30" gives 18030, plus frequency_value and the hash of full_text.
        PendingIntent new_ptr = PendingIntent.getBroadcast(context, request_code(time, frequency_value, full_text), new_intent,PendingIntent.FLAG_UPDATE_CURRENT);
        // Calendar clamps the day to the length of the next month; for example, 31 January becomes
        // the last day of February.
        new_calendar.add(Calendar.MONTH,1);

        AlarmManager new_alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The API-level choice here matches the weekly branch, and each branch records the same
        // alarm time in the table.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            new_alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, new_calendar.getTimeInMillis(), new_ptr);
            table_alarms_db.addAlarm(new Database_Alarms(null,new_calendar.getTimeInMillis(),time,text,full_text,frequency_value));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                new_alarmManager.setExact(AlarmManager.RTC_WAKEUP, new_calendar.getTimeInMillis(), new_ptr);
                table_alarms_db.addAlarm(new Database_Alarms(null,new_calendar.getTimeInMillis(),time,text,full_text,frequency_value));
            } else {
                new_alarmManager.set(AlarmManager.RTC_WAKEUP, new_calendar.getTimeInMillis(), new_ptr);
                table_alarms_db.addAlarm(new Database_Alarms(null,new_calendar.getTimeInMillis(),time,text,full_text,frequency_value));
            }
        }
    }
}
