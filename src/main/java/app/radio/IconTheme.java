/*
 * Maps each pair of network generation and on/off flag to a drawable resource, through two fixed
 * themes, LIGHT and DARK. Each theme fills an IconMapBuilder in its own instance initializer. It
 * then wraps the builder's HashMap in an unmodifiable view and returns that view from getIconMap.
 * getIcon builds a Pair key and looks it up in that map, throwing when no entry exists. Both
 * themes register all nine NetworkGeneration values with both flags, so a lookup misses only for
 * null arguments.
 */
package app.radio;

import android.util.Pair;

import androidx.annotation.DrawableRes;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import net.quanobex.nettype.R;

public abstract class IconTheme implements IconSource {

    /**
     * IconMapBuilder is an inner, non-static class, so it can only be created from within an
     * IconTheme instance. That is why each theme constructs it inside its own initializer.
     */
    public class IconMapBuilder {
        public final HashMap<Pair<NetworkGeneration, Boolean>, Integer> icons;

        IconMapBuilder() {icons = new HashMap<>();}

        public IconTheme.IconMapBuilder add(NetworkGeneration gen, @DrawableRes Integer onIcon, @DrawableRes Integer offIcon) {
            // Each add writes two entries, one for off and one for on. Adding the same generation
            // again overwrites both earlier icons.
            icons.put(new Pair<>(gen, false), offIcon);
            icons.put(new Pair<>(gen, true), onIcon);
            return this;
        }
    }

    abstract public Map<Pair<NetworkGeneration, Boolean>, Integer> getIconMap();

    /**
     * @param gen network generation to look up icon for
     * @param on whether to pick the "on" variant of the icon
     */
    @DrawableRes
    public Integer getIcon(NetworkGeneration gen, Boolean on) {
        // The lookup depends on Pair equality over both fields, so a newly built Pair with equal
        // values finds the stored entry. A null gen or null on never matches.
        Integer iconId = getIconMap().get(new Pair<>(gen, on));
        // A miss throws instead of returning null, because DisplayUtils.getIconResource unboxes
        // the result into an int.
        if (iconId == null) throw new NoSuchElementException();
        return iconId;
    }

    /**
     * In each add call, the first drawable is the connected ("on") icon and the second is the
     * disconnected ("off") icon.
     */
    public static final IconTheme LIGHT;

    static {
        LIGHT = new IconTheme() {
            private final Map<Pair<NetworkGeneration, Boolean>, Integer> iconMap;

            {
                IconMapBuilder builder = new IconMapBuilder();
                builder
                        .add(NetworkGeneration.GEN_2, R.drawable.ic_stat_notify_l_2g_on, R.drawable.ic_stat_notify_l_2g_off)
                        .add(NetworkGeneration.GPRS, R.drawable.ic_stat_notify_l_gprs_on, R.drawable.ic_stat_notify_l_gprs_off)
                        .add(NetworkGeneration.EDGE, R.drawable.ic_stat_notify_l_edge_on, R.drawable.ic_stat_notify_l_edge_off)
                        .add(NetworkGeneration.GEN_3, R.drawable.ic_stat_notify_l_3g_on, R.drawable.ic_stat_notify_l_3g_off)
                        .add(NetworkGeneration.GEN_3_HS, R.drawable.ic_stat_notify_l_hs_on, R.drawable.ic_stat_notify_l_hs_off)
                        .add(NetworkGeneration.HS_PLUS, R.drawable.ic_stat_notify_l_hsplus_on, R.drawable.ic_stat_notify_l_hsplus_off)
                        .add(NetworkGeneration.GEN_4, R.drawable.ic_stat_notify_l_4g_on, R.drawable.ic_stat_notify_l_4g_off)
                        .add(NetworkGeneration.GEN_5, R.drawable.ic_stat_notify_l_5g_on, R.drawable.ic_stat_notify_l_5g_off)
                        .add(NetworkGeneration.UNKNOWN, R.drawable.ic_stat_notify_l_x_on, R.drawable.ic_stat_notify_l_x_off);
                // The unmodifiable view wraps the builder's map without copying it. The builder is
                // local to this initializer, so no other reference to the map remains for writing.
                iconMap = Collections.unmodifiableMap(builder.icons);
            }

            @Override
            public Map<Pair<NetworkGeneration, Boolean>, Integer> getIconMap() {
                return iconMap;
            }
        };
    }

    /**
     * DARK mirrors LIGHT entry for entry, using the d-prefixed drawable set in place of the
     * l-prefixed one.
     */
    public static final IconTheme DARK;

    static {
        DARK = new IconTheme() {
            private final Map<Pair<NetworkGeneration, Boolean>, Integer> iconMap;

            {
                IconMapBuilder builder = new IconMapBuilder();
                builder
                        .add(NetworkGeneration.GEN_2, R.drawable.ic_stat_notify_d_2g_on, R.drawable.ic_stat_notify_d_2g_off)
                        .add(NetworkGeneration.GPRS, R.drawable.ic_stat_notify_d_gprs_on, R.drawable.ic_stat_notify_d_gprs_off)
                        .add(NetworkGeneration.EDGE, R.drawable.ic_stat_notify_d_edge_on, R.drawable.ic_stat_notify_d_edge_off)
                        .add(NetworkGeneration.GEN_3, R.drawable.ic_stat_notify_d_3g_on, R.drawable.ic_stat_notify_d_3g_off)
                        .add(NetworkGeneration.GEN_3_HS, R.drawable.ic_stat_notify_d_hs_on, R.drawable.ic_stat_notify_d_hs_off)
                        .add(NetworkGeneration.HS_PLUS, R.drawable.ic_stat_notify_d_hsplus_on, R.drawable.ic_stat_notify_d_hsplus_off)
                        .add(NetworkGeneration.GEN_4, R.drawable.ic_stat_notify_d_4g_on, R.drawable.ic_stat_notify_d_4g_off)
                        .add(NetworkGeneration.GEN_5, R.drawable.ic_stat_notify_d_5g_on, R.drawable.ic_stat_notify_d_5g_off)
                        .add(NetworkGeneration.UNKNOWN, R.drawable.ic_stat_notify_d_x_on, R.drawable.ic_stat_notify_d_x_off);
                iconMap = Collections.unmodifiableMap(builder.icons);
            }

            @Override
            public Map<Pair<NetworkGeneration, Boolean>, Integer> getIconMap() {
                return iconMap;
            }
        };
    }
}
