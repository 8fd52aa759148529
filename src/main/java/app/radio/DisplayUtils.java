/*
 * Static helpers that read the default shared preferences to pick icon and theme resources, check
 * the phone-state permission, and open the system roaming settings screen. Both preference reads
 * default to "l" when the key is missing, and only that exact value selects the light variant, so
 * any other stored string selects dark. The roaming helper turns both a missing settings screen
 * and a security failure into one long toast.
 */
package app.radio;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.StyleRes;

import net.quanobex.nettype.R;

public class DisplayUtils {
    @Deprecated
    @DrawableRes
    public static int getIconResource(Context context, NetworkGeneration gen, boolean connected) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Any stored value other than "l" picks DARK. Both themes map all nine NetworkGeneration
        // values, so getIcon can only throw here for a null gen.
        return preferences.getString("icon_theme", "l").equals("l")
                ? IconTheme.LIGHT.getIcon(gen, connected)
                : IconTheme.DARK.getIcon(gen, connected);
    }

    @StyleRes
    public static int getThemeResource(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString("theme", "l").equals("l")
                ? R.style.AppThemeLight
                : R.style.AppThemeDark;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        // Below API 30 the permission is not checked and true is returned. From API 30 on,
        // READ_PHONE_STATE must have been granted at runtime.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void openRoamingSettings(Context context) {
        try {
            try {
                final Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                // A non-Activity context has no task to launch into, so FLAG_ACTIVITY_NEW_TASK is
                // required or startActivity throws.
                if (!(context instanceof Activity)) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (SecurityException e) {
                Log.e("Utils", "Security exception trying to open roaming settings");
                // Rethrowing as ActivityNotFoundException sends a security failure to the same
                // toast handler as a missing settings screen.
                throw new ActivityNotFoundException();
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getResources().getString(R.string.settings_section_not_found), Toast.LENGTH_LONG).show();
        }
    }
}
