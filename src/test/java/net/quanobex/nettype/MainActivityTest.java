/*
 * Tests the launcher screen under Robolectric: the legend's drawables follow icon_theme, the
 * dialog's button requests READ_PHONE_STATE and a grant starts the monitor, "enable" chooses start
 * or stop, and the menu starts the settings and contributions screens. launch idles the main
 * looper so the frame callback from onResume has run before any assertion.
 */
package net.quanobex.nettype;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import net.quanobex.ui.ContributionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity launch() {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Without this idle the start or stop posted as a frame callback would not yet be
        // recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private static int drawableId(Drawable drawable) {
        // Drawables are compared by the resource they were loaded from, not by instance.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void legendShowsTheIconsOfTheChosenIconTheme() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("icon_theme", "d").commit();
        final MainActivity activity = launch();
        final TextView name = activity.findViewById(R.id.gen_5_text);
        assertEquals("5G", name.getText().toString());
        // With "d" stored, 5G uses the dark "on" icon beside its name and the dark "off" icon in
        // its image view; unknown uses the x icon.
        assertEquals(R.drawable.ic_stat_notify_d_5g_on, drawableId(name.getCompoundDrawables()[0]));
        assertEquals(R.drawable.ic_stat_notify_d_5g_off, drawableId(((ImageView) activity.findViewById(R.id.gen_5_icon)).getDrawable()));
        assertEquals(R.drawable.ic_stat_notify_d_x_off, drawableId(((ImageView) activity.findViewById(R.id.unknown_icon)).getDrawable()));
    }

    @Test
    public void dialogAsksForThePhoneStateAndTheGrantStartsTheMonitor() {
        final MainActivity activity = launch();
        // Drops the start recorded by launch, so the later assertion can only see the start caused
        // by the grant.
        shadowOf(app).clearStartedServices();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);

        // The result is delivered by hand with a grant; "enable" is unset, so its default true
        // lets the monitor start.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void monitorIsStartedOrStoppedByTheEnableSetting() {
        launch();
        // With "enable" at its default true, the first launch records a start and no stop.
        assertEquals(MonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStoppedService());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable", false).commit();
        // The start from the first launch was already taken, so after storing false the second
        // launch must record only a stop.
        launch();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(MonitorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void menuOpensSettingsAndContributions() {
        final MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.contributions);
        final Intent contributions = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContributionsActivity.class.getName(), contributions.getComponent().getClassName());
        // No theme is stored, so the resource passed on is the light app theme.
        assertEquals(R.style.AppThemeLight, contributions.getIntExtra("net.quanobex.ui.themeId", 0));
    }
}
