/*
 * An unbound service keeps one ongoing notification showing the current network type. On create it
 * registers a notification channel where channels exist, and a local receiver for settings changes
 * and stop requests. Each start either handles the notification's tap, or listens to the phone
 * again and refreshes. NetworkDisplay holds static state (typeName, variantName, connectionName,
 * iconRes, nrState): refresh and applyNetworkState write it and postNotification reads it, so
 * every update comes before the post. onDestroy undoes the listener, the receiver and the
 * notification.
 */
package net.quanobex.nettype;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.radio.DisplayUtils;
import app.radio.NetworkDisplay;

/**
 * Shows the network type in an ongoing notification while it runs, and updates it when the data
 * connection, the display override or a setting that it shows changes.
 */
public class MonitorService extends Service {
    /**
     * The same ID is used by notify and cancel, so each post replaces the single notification.
     */
    public static final int NOTIFICATION_ID = 1;
    public static final String CHANNEL_ID = "network_type";
    /** Start action of the notification's tap when it opens the data roaming settings. */
    public static final String ACTION_OPEN_SETTINGS = "net.quanobex.nettype.openSettings";

    /**
     * Data connection callbacks carry the type and state directly, so applyNetworkState uses them
     * instead of reading the phone again.
     */
    public final PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
            NetworkDisplay.applyNetworkState(MonitorService.this, networkType, state);
            postNotification();
        }

        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo displayInfo) {
            // nrState must be set before showNetworkType, because refresh reads it: an NR NSA
            // override on LTE shows as "5G" in the tests.
            NetworkDisplay.nrState = displayInfo.getOverrideNetworkType();
            showNetworkType();
        }
    };

    public final BroadcastReceiver appReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Apart from serverStop, the only registered action is settingsChange, which carries
            // the changed preference key as an extra.
            if ("net.quanobex.nettype.serverStop".equals(intent.getAction())) {
                stopSelf();
                return;
            }
            final String key = intent.getStringExtra("key");
            // Only keys that change the icon, the pre-O priority or the tap target cause a repost;
            // any other key is ignored.
            if ("icon_theme".equals(key) || "notification_priority".equals(key)
                    || "notification_opens_settings".equals(key)) showNetworkType();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Below O there is no channel, and postNotification sets the priority from the preference
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        final IntentFilter filter = new IntentFilter("net.quanobex.nettype.settingsChange");
        filter.addAction("net.quanobex.nettype.serverStop");
        // Registered here and unregistered in onDestroy; as a local broadcast it only reaches
        // senders in this process.
        LocalBroadcastManager.getInstance(this).registerReceiver(appReceiver, filter);
    }

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification's tap restarts this service with this action. It opens the roaming
        // settings and returns without listening again or reposting.
        if (intent != null && ACTION_OPEN_SETTINGS.equals(intent.getAction())) {
            DisplayUtils.openRoamingSettings(this);
            return START_STICKY;
        }
        // Listening again after a start picks up the display overrides once the permission is
        // granted.
        int events = PhoneStateListener.LISTEN_DATA_CONNECTION_STATE;
        // Display override events exist only from R and need the permission; data connection
        // events are always requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && DisplayUtils.hasPhoneStatePermission(this)) {
            events |= PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED;
        }
        getTelephonyManager().listen(phoneListener, events);
        // Refreshing at once posts the notification without waiting for the first phone callback.
        showNetworkType();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // LISTEN_NONE stops every callback, and the cancel removes the ongoing notification; the
        // tests expect no notification after destroy.
        getTelephonyManager().listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appReceiver);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    }

    /** Reads the network state from the phone and shows it. */
    @SuppressLint("MissingPermission")
    public void showNetworkType() {
        // refresh fills the static NetworkDisplay fields from the phone before postNotification
        // reads them.
        NetworkDisplay.refresh(this);
        postNotification();
    }

    @SuppressWarnings("deprecation")
    private void postNotification() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final PendingIntent tap;
        // notification_opens_settings defaults to true, so by default the tap goes through this
        // service's settings action; otherwise it opens the main screen.
        if (prefs.getBoolean("notification_opens_settings", true)) {
            tap = PendingIntent.getService(this, 0,
                    new Intent(this, MonitorService.class).setAction(ACTION_OPEN_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
        } else {
            tap = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        }
        // The priority preference is stored as a string, "-1" when unset, and parsed to an int.
        final Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID)
                : new Notification.Builder(this).setPriority(Integer.parseInt(prefs.getString("notification_priority", "-1")));
        final Notification notification = builder
                .setSmallIcon(NetworkDisplay.iconRes)
                .setContentTitle(NetworkDisplay.typeName)
                .setContentText(NetworkDisplay.variantName + " · " + NetworkDisplay.connectionName)
                .setContentIntent(tap)
                .setOngoing(true)
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }
}
