package net.quanobex.nettype;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Starts the monitor once the phone has booted, unless load_on_boot is off.
 */
public class BootReceiver extends BroadcastReceiver {
    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("load_on_boot", true)) {
            context.startService(new Intent(context, MonitorService.class));
        }
    }
}
