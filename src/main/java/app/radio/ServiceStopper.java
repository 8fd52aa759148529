/*
 * Frame callback that stops MonitorService from the held activity once the Choreographer runs it.
 * If the service is not running, stopService does nothing, and each later stop needs the callback
 * posted again.
 */
package app.radio;

import android.content.Intent;
import android.view.Choreographer;

import net.quanobex.nettype.MainActivity;
import net.quanobex.nettype.MonitorService;

// Stops the monitor service on the next frame
public class ServiceStopper implements Choreographer.FrameCallback {
    public ServiceStopper(MainActivity activity) { this.activity = activity; }

    @Override
    public void doFrame(long frameTimeNanos) {
        Intent serviceIntent = new Intent(activity, MonitorService.class);
        activity.stopService(serviceIntent);
    }

    public final MainActivity activity;
}
