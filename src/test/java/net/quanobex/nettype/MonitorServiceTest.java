/*
 * Tests MonitorService through Robolectric's ServiceController and the shadow phone, which setUp
 * puts on LTE and connected with no override. It covers the notification's content and flags, the
 * phone listener's callbacks, the local broadcasts for settings changes and stop, the two tap
 * targets and the boot receiver.
 */
package net.quanobex.nettype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.radio.NetworkDisplay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The service's TelephonyManager is this same shadow, so type, state and listener changes
     * reach it.
     */
    private final ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));

    @Before
    public void setUp() {
        // nrState is static, so an override from another test would otherwise relabel LTE here.
        NetworkDisplay.nrState = TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE;
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        phone.setDataState(TelephonyManager.DATA_CONNECTED);
    }

    private ServiceController<MonitorService> start() {
        // A create followed by one start, startId 1, as the system would run them.
        return Robolectric.buildService(MonitorService.class).create().startCommand(0, 1);
    }

    private Notification notification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(MonitorService.NOTIFICATION_ID);
    }

    private void assertShown(String title, String text, int icon) {
        final Notification notification = notification();
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
        // The small icon is compared by resource id, which also tells the light from the dark icon
        // theme.
        assertEquals(icon, notification.getSmallIcon().getResId());
    }

    private void changeSetting(String key) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("net.quanobex.nettype.settingsChange").putExtra("key", key));
        // LocalBroadcastManager delivers through the main looper, so the idle is needed before the
        // repost can be seen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheNetworkTypeInAnOngoingNotification() {
        // HSPA+ with the default connected state gives title "3.9G" and the light "hsplus on"
        // icon.
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_HSPAP);
        final ServiceController<MonitorService> service = start();
        assertShown("3.9G", "HSPA+ · Connected", R.drawable.ic_stat_notify_l_hsplus_on);
        assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MonitorService.CHANNEL_ID, notification().getChannelId());
        service.destroy();
        // onDestroy cancels the notification, so none is left.
        assertNull(notification());
    }

    @Test
    public void followsTheConnectionTheOverrideAndTheIconTheme() {
        // Granted before the start, so onStartCommand also asks for display info changes; without
        // it the override set later would never reach the listener.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final ServiceController<MonitorService> service = start();
        assertShown("4G", "LTE · Connected", R.drawable.ic_stat_notify_l_4g_on);

        // The callback's own values, EDGE and connecting, are shown, though the shadow still says
        // LTE and connected.
        phone.getListener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTING, TelephonyManager.NETWORK_TYPE_EDGE);
        assertShown("2G+", "EDGE · Connecting", R.drawable.ic_stat_notify_l_edge_off);

        // Setting display info fires onDisplayInfoChanged, which refreshes from the phone. The
        // result is LTE and connected again, relabelled "5G" by the NSA override.
        phone.setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA));
        assertShown("5G", "5G NSA · Connected", R.drawable.ic_stat_notify_l_5g_on);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("icon_theme", "d").commit();
        // icon_theme is one of the keys that repost, so only the icon changes to the dark set.
        changeSetting("icon_theme");
        assertShown("5G", "5G NSA · Connected", R.drawable.ic_stat_notify_d_5g_on);
        service.destroy();
    }

    @Test
    public void serverStopStopsTheService() {
        final ServiceController<MonitorService> service = start();
        // serverStop makes the service call stopSelf itself.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("net.quanobex.nettype.serverStop"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void tapOpensTheRoamingSettingsOrTheMainScreen() throws Exception {
        final ServiceController<MonitorService> service = start();
        // With notification_opens_settings at its default true, the tap is a service intent;
        // Robolectric only records it, so it is fed to startCommand by hand with startId 2.
        notification().contentIntent.send();
        final Intent tap = shadowOf(app).getNextStartedService();
        service.withIntent(tap).startCommand(0, 2);
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification_opens_settings", false).commit();
        // The settings change reposts, so the new content intent opens MainActivity instead.
        changeSetting("notification_opens_settings");
        notification().contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        service.destroy();
    }

    @Test
    public void bootStartsTheMonitorUnlessLoadOnBootIsOff() {
        // BootReceiver gets the boot broadcast, and load_on_boot defaults to true, so the monitor
        // starts.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("load_on_boot", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With load_on_boot false the receiver starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
