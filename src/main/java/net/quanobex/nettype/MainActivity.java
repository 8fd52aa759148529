/*
 * The launcher screen applies the chosen app theme and shows the layout, then explains and asks
 * for the phone state permission when it is missing. On each resume it reads the icon_theme
 * preference and binds every network generation's legend text and icon views through one chained
 * IconBinder. It then posts a frame callback that starts or stops MonitorService according to the
 * "enable" preference. A granted permission restarts the monitor if it is enabled, and the menu
 * opens the settings or the contributions screen.
 */
package net.quanobex.nettype;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Choreographer;
import android.view.Menu;
import android.view.MenuItem;

import app.radio.DisplayUtils;
import app.radio.IconBinder;
import app.radio.IconTheme;
import app.radio.NetworkGeneration;
import app.radio.PermissionRequestListener;
import app.radio.ServiceStarter;
import app.radio.ServiceStopper;

import net.quanobex.ui.ContributionsActivity;

/**
 * The launcher screen: a legend of the icons, and the switch that keeps the monitor running.
 */
public class MainActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the views use it.
        setTheme(DisplayUtils.getThemeResource(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The dialog only explains; its OK listener makes the request, which the tests expect to
        // ask for READ_PHONE_STATE with request code 1, the code checked in
        // onRequestPermissionsResult.
        if (!DisplayUtils.hasPhoneStatePermission(this)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.permission_rationale)
                    .setPositiveButton(android.R.string.ok, new PermissionRequestListener(this))
                    .show();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        // A missing icon_theme value counts as "l", so LIGHT; any other stored value, such as "d",
        // gives DARK.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Bound on each resume, so that the legend follows an icon theme chosen in the settings.
        final IconTheme theme = prefs.getString("icon_theme", "l").equals("l") ? IconTheme.LIGHT : IconTheme.DARK;
        // Each bindIcons returns the binder, so the nine generations chain on one instance; the
        // tests expect the text's left drawable to be the connected icon and the image view the
        // disconnected one.
        new IconBinder(this, theme)
                .bindIcons(NetworkGeneration.GEN_2, R.id.gen_2_text, R.id.gen_2_icon)
                .bindIcons(NetworkGeneration.GPRS, R.id.gprs_text, R.id.gprs_icon)
                .bindIcons(NetworkGeneration.EDGE, R.id.edge_text, R.id.edge_icon)
                .bindIcons(NetworkGeneration.GEN_3, R.id.gen_3_text, R.id.gen_3_icon)
                .bindIcons(NetworkGeneration.GEN_3_HS, R.id.gen_3_hs_text, R.id.gen_3_hs_icon)
                .bindIcons(NetworkGeneration.HS_PLUS, R.id.hs_plus_text, R.id.hs_plus_icon)
                .bindIcons(NetworkGeneration.GEN_4, R.id.gen_4_text, R.id.gen_4_icon)
                .bindIcons(NetworkGeneration.GEN_5, R.id.gen_5_text, R.id.gen_5_icon)
                .bindIcons(NetworkGeneration.UNKNOWN, R.id.unknown_text, R.id.unknown_icon);
        // "enable" defaults to true, so a fresh install starts the monitor; the start or stop runs
        // on the next frame rather than inside onResume.
        Choreographer.getInstance().postFrameCallback(prefs.getBoolean("enable", true)
                ? new ServiceStarter(this)
                : new ServiceStopper(this));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The monitor is started again so that it reads the network type with the permission.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("enable", true)) {
            startService(new Intent(this, MonitorService.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.contributions) {
            startActivity(new Intent(this, ContributionsActivity.class)
                    .putExtra("net.quanobex.ui.themeId", DisplayUtils.getThemeResource(this)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
