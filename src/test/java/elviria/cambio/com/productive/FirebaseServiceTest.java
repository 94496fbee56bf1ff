/*
 * Resolves which service the package registers for the instance-ID event, starts that class under
 * Robolectric, and checks that a log line under the tag ContentValues reports the current token.
 * The loop ORs over every logged message, so the line may appear anywhere in the log.
 */
package elviria.cambio.com.productive;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static elviria.cambio.com.productive.App.app;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FirebaseServiceTest {

    @Test
    public void tokenRefreshEventLogsTheNewToken() throws Exception {
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app().getPackageName());
        ResolveInfo service = app().getPackageManager().resolveService(event, 0);
        Robolectric.buildService(Class.forName(service.serviceInfo.name).asSubclass(Service.class), event)
                .create().startCommand(0, 1);

        String expected = "Refreshed token: " + FirebaseInstanceId.getInstance().getToken();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ContentValues")) {
            logged |= item.msg.equals(expected);
        }
        assertTrue(logged);
    }
}
