/*
 * Handles the Dismiss action: it cancels the notification whose id arrives as a string extra, then
 * stops the alarm ringtone service, whose onDestroy ends the playback.
 */
package elviria.cambio.com.productive;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//Dismisser
public class Alarm_Notification_BroadcastReceiver_Dismiss extends BroadcastReceiver {
    String notifId;

    @Override
    public void onReceive(Context context, Intent intent) {
        notifId = intent.getExtras().getString("notificationId");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(Integer.parseInt(notifId));
        context.stopService(new Intent(context, Alarm_Notification_Ringtone_Service.class));
    }
}
