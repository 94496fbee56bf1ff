package elviria.cambio.com.productive;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles MARK AS DONE: completes the task by its full text, removes its notification and stops
 * the ringtone service.
 */
public class Task_Notification_BroadcastReceiver_MarkAsDone extends BroadcastReceiver {

    Database_Queries table_recurring_db;
    String notifId,taskText;

    @Override
    public void onReceive(Context context, Intent intent) {
        table_recurring_db = new Database_Queries(context);
        notifId = intent.getExtras().getString("notificationId");
        taskText = intent.getExtras().getString("taskFullText");
        // The task is stored with ' written as "|$".
        table_recurring_db.markAsCompleteFromNotification(taskText.replace("'", "|$"));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id arrives as notification_id in string form. Auto-cancel does not apply to action taps, so the
        // cancel here is needed.
        notificationManager.cancel(Integer.parseInt(notifId));
        Intent intent_ = new Intent(context,Alarm_Notification_Ringtone_Service.class);
        context.stopService(intent_);
    }
}
