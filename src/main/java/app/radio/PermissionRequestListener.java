/*
 * Dialog click handler that asks the activity to request READ_PHONE_STATE with request code 1,
 * whichever dialog button was pressed. The result is delivered to the activity's
 * onRequestPermissionsResult.
 */
package app.radio;

import android.Manifest;
import android.content.DialogInterface;

import net.quanobex.nettype.MainActivity;

public final class PermissionRequestListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public PermissionRequestListener(MainActivity activity) {this.activity = activity;}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
    }
}
