/*
 * Started service that plays the device's default alarm ringtone until stopService is called,
 * stopping it again in onDestroy.
 */
package elviria.cambio.com.productive;

import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

//Ringtone Service
public class Alarm_Notification_Ringtone_Service extends Service {
    private Ringtone ringtone;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        // A second start replaces the ringtone, so the one playing is stopped first.
        if (ringtone != null) {
            ringtone.stop();
        }
        ringtone = RingtoneManager.getRingtone(this, uri);
        ringtone.play();
        // START_NOT_STICKY: if the process is killed, the service is not recreated, so the sound
        // does not resume on its own.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        ringtone.stop();
    }
}
