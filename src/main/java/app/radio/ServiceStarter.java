/*
 * Frame callback that starts MonitorService from the given activity when the Choreographer next
 * runs frame callbacks. A posted frame callback runs once, so each start needs a fresh posting.
 */
package app.radio;

import android.content.Intent;
import android.view.Choreographer;

import net.quanobex.nettype.MainActivity;
import net.quanobex.nettype.MonitorService;

public class ServiceStarter implements Choreographer.FrameCallback {
    public ServiceStarter(MainActivity activity) {this.activity = activity;}

    @Override
    public void doFrame(long frameTimeNanos) {
        Intent serviceIntent = new Intent(activity, MonitorService.class);
        activity.startService(serviceIntent);
    }

    public final MainActivity activity;
}
