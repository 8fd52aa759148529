/*
 * Shows the app's settings screen, built from XML resources chosen by API level, and keeps it in
 * step with the default shared preferences. One PreferenceHandler is registered as the change
 * listener in onResume and removed in onPause. Each change refreshes the matching summary,
 * recreates the screen for a theme change or applies the enable switch, then broadcasts the
 * changed key locally. Turning monitoring off clears load_on_boot and remembers in
 * load_on_boot_user whether it was on, so turning monitoring back on can restore it.
 */
package net.quanobex.nettype;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.radio.DisplayUtils;

import java.util.HashMap;

import net.quanobex.ui.TogglePreference;

public class SettingsActivity extends PreferenceActivity {
    /**
     * True below API 26; it picks which settings XML is added and whether the notification
     * priority summary is filled in.
     */
    public static final boolean legacyApi = Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    public interface SettingsChangeListener extends SharedPreferences.OnSharedPreferenceChangeListener {}

    // Keeps preference summaries and the monitor service in sync with setting changes
    class PreferenceHandler implements SettingsChangeListener {
        public void updateSummary(SharedPreferences prefs, String key) {
            // A stored "d" selects themeNames[0]; any other value, including the default "l",
            // selects themeNames[1], which fills the summary's format placeholder.
            if (key.equals("theme")) {
                String summ = getString(R.string.pref_app_theme_summ);
                PreferenceScreen prefScr = getPreferenceScreen();
                Preference themePref = prefScr.findPreference("theme");
                String theme = prefs.getString("theme", "l");
                boolean dark = theme.equals("d");
                String[] themeNames = getResources().getStringArray(R.array.theme_names);
                String themeName = dark ? themeNames[0] : themeNames[1];
                summ = String.format(summ, themeName);
                themePref.setSummary(summ);
            }
            else if (key.equals("icon_theme")) {
                String summ = getString(R.string.pref_icon_theme_summ);
                PreferenceScreen prefScr = getPreferenceScreen();
                Preference iconThemePref = prefScr.findPreference("icon_theme");
                String iconTheme = prefs.getString("icon_theme", "l");
                boolean dark = iconTheme.equals("d");
                String[] themeNames = getResources().getStringArray(R.array.theme_names);
                String themeName = dark ? themeNames[0] : themeNames[1];
                summ = String.format(summ, themeName);
                iconThemePref.setSummary(summ);
            }
            else if (key.equals("notification_priority")) {
                String summ = getString(R.string.pref_notif_priority_summ);
                PreferenceScreen prefScr = getPreferenceScreen();
                Preference notifPrioriPref = prefScr.findPreference("notification_priority");
                String notifPriori = prefs.getString(key, "-1");
                // Map each priority value to its display label
                HashMap<String, String> priorityLabels = new HashMap<>();
                String[] values = getResources().getStringArray(R.array.notification_priority);
                String[] labels = getResources().getStringArray(R.array.notification_priority_labels);
                // Value at index i pairs with label at index i, so the labels array must be at
                // least as long as the values array.
                for (int idx = 0; idx < values.length; idx++) {
                    priorityLabels.put(values[idx], labels[idx]);
                }
                String summPriori = priorityLabels.get(notifPriori);
                summ = String.format(summ, summPriori);
                notifPrioriPref.setSummary(summ);
            }
        }

        @SuppressLint("NewApi")
        public final void applyEnabledState(SharedPreferences prefs) {
            boolean enable = prefs.getBoolean("enable", true);
            TogglePreference togglePref = (TogglePreference) findPreference("enable");
            // Calling setChecked only when the switch disagrees with the stored value avoids
            // writing the same value back.
            if (togglePref.isChecked() != enable) togglePref.setChecked(enable);
            // Example: with load_on_boot on, turning enable off writes load_on_boot=false and
            // load_on_boot_user=true; turning enable on later re-checks load_on_boot and removes
            // the marker.
            if (enable) {
                startService(new Intent(SettingsActivity.this, MonitorService.class));
                if (prefs.getBoolean("load_on_boot_user", false)) {
                    TogglePreference p = (TogglePreference) findPreference("load_on_boot");
                    p.setChecked(true);
                }
                // The saved choice is restored once; a later resume leaves the switch as it is.
                prefs.edit().remove("load_on_boot_user").commit();
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                if (prefs.getBoolean("load_on_boot", true)) {
                    editor.putBoolean("load_on_boot", false);
                    // This commit also saves the load_on_boot change queued on the same editor.
                    editor.putBoolean("load_on_boot_user", true).commit();
                    TogglePreference p = (TogglePreference) findPreference("load_on_boot");
                    p.setChecked(false);
                } else if (!prefs.contains("load_on_boot_user")) editor.putBoolean("load_on_boot_user", false).commit();
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if (key.equals("theme")) {
                updateSummary(prefs, key);
                // Recreating reruns onCreate, whose setTheme call picks up the new theme.
                SettingsActivity.this.recreate();
            }
            else if (key.equals("icon_theme")) updateSummary(prefs, key);
            else if (key.equals("enable")) applyEnabledState(prefs);
            else if (key.equals("notification_priority")) updateSummary(prefs, key);
            // Sent for every changed key, including keys not handled above.
            Intent intent = new Intent("net.quanobex.nettype.settingsChange");
            intent.putExtra("key", key);
            LocalBroadcastManager.getInstance(SettingsActivity.this).sendBroadcast(intent);
        }
    }

    /**
     * Static, so it is shared across instances; true between onResume and onPause.
     */
    public static boolean resumed = false;
    public final SettingsChangeListener preferenceListener = new PreferenceHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate for it to apply to the window.
        setTheme(DisplayUtils.getThemeResource(this));
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        addPreferencesFromResource(R.xml.api16_settings);
        if (legacyApi) addPreferencesFromResource(R.xml.api16_to_api25_settings);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) addPreferencesFromResource(R.xml.api26_settings);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // This cast holds because the field is always initialised with a PreferenceHandler.
        PreferenceHandler pref = (PreferenceHandler) preferenceListener;
        pref.updateSummary(prefs, "theme");
        pref.updateSummary(prefs, "icon_theme");
        if (legacyApi) pref.updateSummary(prefs,"notification_priority");
        Preference p = findPreference("notification_opens_settings");
        Intent i = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
        // When no activity handles the data roaming settings intent, the option is stored as false
        // and disabled.
        if (getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            prefs.edit().putBoolean("notification_opens_settings", false).commit();
            p.setDefaultValue(false);
            p.setEnabled(false);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPause() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Unregistering first means preference writes made while the screen is not shown do not
        // reach the handler.
        prefs.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        // Leaving the screen while notifications are switched off (the default is on) sends the
        // server stop broadcast.
        if (!prefs.getBoolean(getString(R.string.key_enable_notification), true)) {
            Intent intent = new Intent("net.quanobex.nettype.serverStop");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        resumed = false;
        super.onPause();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // After registering, the enable state is applied, so the switch and service match the
        // stored value even if it changed while paused.
        prefs.registerOnSharedPreferenceChangeListener(preferenceListener);
        ((PreferenceHandler)preferenceListener).applyEnabledState(prefs);
    }
}
