/*
 * Tests the settings screen through the default shared preferences and Robolectric. It covers
 * summaries that follow stored values and a theme change that recreates the screen, and "enable"
 * clearing and restoring load_on_boot while keeping a manual off. It also covers leaving with
 * "enable" off stopping the monitor, the roaming tap option greyed and off when no activity
 * handles roaming settings, and a settingsChange broadcast for each commit.
 */
package net.quanobex.nettype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.quanobex.ui.TogglePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private static TogglePreference toggle(SettingsActivity activity, String key) {
        // Switches are found by their preference key and cast to TogglePreference so tests can
        // flip them.
        return (TogglePreference) activity.findPreference(key);
    }

    @Test
    public void summariesFollowTheStoredValuesAndAThemeChangeRecreatesTheScreen() {
        // Stored before setup, so the first screen shows "Dark theme"; icon_theme is unset and
        // shows "Light icons".
        prefs.edit().putString("theme", "d").commit();
        final ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        final SettingsActivity first = screen.get();
        assertEquals("Dark theme", first.findPreference("theme").getSummary().toString());
        assertEquals("Light icons", first.findPreference("icon_theme").getSummary().toString());

        prefs.edit().putString("theme", "l").commit();
        // The summary follows the commit at once, but the recreation only happens once the looper
        // idles, after which the controller holds a new activity.
        assertEquals("Light theme", first.findPreference("theme").getSummary().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, screen.get());
    }

    @Test
    public void enableSwitchStartsTheMonitorAndKeepsLoadOnBootInStep() {
        final SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // "enable" defaults to true, so opening the screen starts the monitor.
        assertEquals(MonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Turning "enable" off also clears load_on_boot, both the stored value and the visible
        // switch; turning it on sets both back to true.
        toggle(activity, "enable").setChecked(false);
        assertFalse(prefs.getBoolean("load_on_boot", true));
        assertFalse(toggle(activity, "load_on_boot").isChecked());
        toggle(activity, "enable").setChecked(true);
        assertTrue(prefs.getBoolean("load_on_boot", false));
        assertEquals(MonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // load_on_boot switched off by hand stays off through the next off and on.
        toggle(activity, "load_on_boot").setChecked(false);
        toggle(activity, "enable").setChecked(false);
        toggle(activity, "enable").setChecked(true);
        assertFalse(prefs.getBoolean("load_on_boot", true));
    }

    @Test
    public void aSecondResumeKeepsTheStartOnBootChoice() {
        final ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        toggle(screen.get(), "load_on_boot").setChecked(false);
        // Pausing and resuming must not rewrite load_on_boot from another source.
        screen.pause().resume();
        assertFalse(prefs.getBoolean("load_on_boot", true));

        toggle(screen.get(), "load_on_boot").setChecked(true);
        // "enable" off clears load_on_boot; after the resume, turning "enable" on must still bring
        // back the true chosen before.
        toggle(screen.get(), "enable").setChecked(false);
        screen.pause().resume();
        toggle(screen.get(), "enable").setChecked(true);
        assertTrue(prefs.getBoolean("load_on_boot", false));
    }

    @Test
    public void leavingWithTheSwitchOffStopsTheMonitor() {
        // In the shown MonitorService, stopSelf is only called on a serverStop broadcast, so
        // isStoppedBySelf shows that the pause sent one.
        final ServiceController<MonitorService> service = Robolectric.buildService(MonitorService.class).create().startCommand(0, 1);
        prefs.edit().putBoolean("enable", false).commit();
        Robolectric.buildActivity(SettingsActivity.class).setup().pause();
        // The idle delivers the local broadcast to the running service.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void notificationOpensSettingsIsOffAndGreyedWhereNoActivityHandlesRoaming() {
        // Robolectric has no activity for the data roaming settings here, so the option is
        // disabled and its stored value forced to false.
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        assertFalse(activity.findPreference("notification_opens_settings").isEnabled());
        assertFalse(prefs.getBoolean("notification_opens_settings", true));

        prefs.edit().putBoolean("notification_opens_settings", true).commit();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.settings", "Roaming"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.android.settings", "Roaming"),
                new IntentFilter(Settings.ACTION_DATA_ROAMING_SETTINGS) {{ addCategory(Intent.CATEGORY_DEFAULT); }});
        activity = Robolectric.setupActivity(SettingsActivity.class);
        assertTrue(activity.findPreference("notification_opens_settings").isEnabled());
        assertTrue(prefs.getBoolean("notification_opens_settings", false));
    }

    @Test
    public void eachChangeIsBroadcastWithItsKey() {
        final List<String> keys = new ArrayList<>();
        // Collects the key extra of each settingsChange broadcast in delivery order.
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                keys.add(intent.getStringExtra("key"));
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("net.quanobex.nettype.settingsChange"));
        Robolectric.setupActivity(SettingsActivity.class);
        // Drops whatever was broadcast while the screen was being set up.
        keys.clear();
        prefs.edit().putString("icon_theme", "d").commit();
        prefs.edit().putBoolean("notification_opens_settings", true).commit();
        // The idle delivers both broadcasts, and the list must show the keys in the order they
        // were committed.
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        assertEquals(Arrays.asList("icon_theme", "notification_opens_settings"), keys);
    }
}
