/*
 * Turns the radio's network type and data state into display strings and an icon resource, kept in
 * public static fields that other code reads after an update. refresh reads both values from
 * TelephonyManager and passes them to applyNetworkState. applyNetworkState runs three switches:
 * the first sets typeName and iconRes, the second sets variantName, and the third sets
 * connectionName. For LTE (and for IWLAN in the first switch), resolveNrDisplay reads the static
 * nrState, which must be set before the call, to upgrade the display to LTE CA, LTE Advanced Pro
 * or 5G NSA. The fields are plain statics with no synchronization, and each update overwrites them
 * one at a time.
 */
package app.radio;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.annotation.RequiresPermission;

import net.quanobex.nettype.R;

public class NetworkDisplay {
    /**
     * These "unknown" strings last only until the first applyNetworkState call, which replaces
     * them with localized resource strings.
     */
    public static String variantName = "unknown";
    public static String typeName = "unknown";
    public static String connectionName = "unknown";
    @DrawableRes
    public static int iconRes = 0;
    @DrawableRes
    public static int fallbackIcon;

    /**
     * Display override state, a TelephonyDisplayInfo override network type: LTE CA, LTE Advanced
     * Pro, 5G NSA or 5G NSA mmWave; anything else means no override.
     */
    public static int nrState = TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE;

    /**
     * Holds the result of resolveNrDisplay. An empty variantName is the signal that no override
     * applies.
     */
    public static class RadioDisplay {
        public NetworkGeneration icon;
        public String variantName;
        public String typeName;

        @Override
        public String toString() {
            return "RadioDisplay{" +
                    "variantName='" + variantName + '\'' +
                    ", typeName='" + typeName + '\'' +
                    ", icon=" + icon +
                    '}';
        }
    }

    /**
     * These defaults are what a read falls back to.
     */
    public static final class NetworkState {
        /**
         * When getNetworkType throws, this default stays in place. applyNetworkState then maps it
         * to the unknown text and the UNKNOWN icon.
         */
        public int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        public int dataState = TelephonyManager.DATA_DISCONNECTED;
    }

    /**
     * Without the permission, readNetworkState swallows the SecurityException from getNetworkType,
     * so refresh still completes and shows an unknown type.
     */
    @RequiresPermission(value = Manifest.permission.READ_PHONE_STATE, conditional = true)
    public static void refresh(Context context) {
        final NetworkState networkState = readNetworkState(context);
        applyNetworkState(context, networkState.networkType, networkState.dataState);
    }

    public static NetworkState readNetworkState(Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        final NetworkState networkState = new NetworkState();
        // The data state is read before the try block. Only the network type read has its
        // SecurityException caught.
        networkState.dataState = telephonyManager.getDataState();
        try {
            networkState.networkType = telephonyManager.getNetworkType();
        } catch (SecurityException e) {
            Log.e("State", "Discarded SecurityException: " + e.getMessage());
        }
        return networkState;
    }


    /**
     * Every call overwrites typeName, iconRes, variantName and connectionName. Each of the three
     * switches has a default branch, so none of these fields keeps a value from an earlier call.
     */
    public static void applyNetworkState(Context context, int networkType, int dataState) {
        // Only DATA_CONNECTED selects the "on" icon, so connecting or any other state shows "off".
        final boolean connected = TelephonyManager.DATA_CONNECTED == dataState;
        switch (networkType) {
            // GPRS and 1xRTT share the two-plus type text and the GPRS icon. EDGE gets the same
            // text with its own icon.
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                typeName = context.getString(R.string.gen_TWO_PLUS);
                iconRes = DisplayUtils.getIconResource(context, NetworkGeneration.GPRS, connected);
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                typeName = context.getString(R.string.gen_TWO_PLUS);
                iconRes = DisplayUtils.getIconResource(context, NetworkGeneration.EDGE, connected);
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                typeName = context.getString(R.string.gen_THREE);
                iconRes = DisplayUtils.getIconResource(context, NetworkGeneration.GEN_3, connected);
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                typeName = context.getString(R.string.gen_TWO);
                iconRes = DisplayUtils.getIconResource(context, NetworkGeneration.GEN_2, connected);
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                typeName = context.getString(R.string.gen_THREE_PLUS);
                iconRes = DisplayUtils.getIconResource(context, NetworkGeneration.GEN_3_HS, connected);
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            // The raw type value 30 is grouped with HSPAP for type and icon. The variant switch
            // below gives it R.string.variant_DC_HSPAP.
            case 30:
                typeName = context.getString(R.string.gen_HYBRID_THREE_FOUR);
                iconRes = DisplayUtils.getIconResource(context, NetworkGeneration.HS_PLUS, connected);
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is handled like LTE for type and icon, so an active override also changes its
            // icon. The variant switch still labels it with its own IWLAN string.
            case TelephonyManager.NETWORK_TYPE_IWLAN: {
                final RadioDisplay override = resolveNrDisplay(context);
                // An empty variantName means nrState is none of the four overrides. The type then
                // uses the gen_FOUR default, matching the GEN_4 icon.
                if (override.variantName.isEmpty()) {
                    typeName = context.getString(R.string.gen_FOUR);
                    iconRes = DisplayUtils.getIconResource(context, NetworkGeneration.GEN_4, connected);
                } else {
                    // For example, 5G NSA over an LTE type gives gen_FIVE and the GEN_5 icon.
                    typeName = override.typeName;
                    iconRes = DisplayUtils.getIconResource(context, override.icon, connected);
                }
                break;
            }
            case TelephonyManager.NETWORK_TYPE_NR:
                typeName = context.getString(R.string.gen_FIVE);
                iconRes = DisplayUtils.getIconResource(context, NetworkGeneration.GEN_5, connected);
                break;
            default:
                typeName = context.getString(R.string.unknown);
                iconRes = DisplayUtils.getIconResource(context, NetworkGeneration.UNKNOWN, connected);
                break;
        }

        // This switch covers the same twenty type values as the one above, with one label per
        // type, so the two stay consistent only if cases are added to both.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                variantName = context.getString(R.string.variant_1xRTT);
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                variantName = context.getString(R.string.variant_CDMA);
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                variantName = context.getString(R.string.variant_EDGE);
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                variantName = context.getString(R.string.variant_EVDO_0);
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                variantName = context.getString(R.string.variant_EVDO_A);
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                variantName = context.getString(R.string.variant_GPRS);
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                variantName = context.getString(R.string.variant_HSDPA);
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                variantName = context.getString(R.string.variant_HSPA);
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                variantName = context.getString(R.string.variant_HSPAP);
                break;
            case 30:
                variantName = context.getString(R.string.variant_DC_HSPAP);
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                variantName = context.getString(R.string.variant_HSUPA);
                break;
            case TelephonyManager.NETWORK_TYPE_LTE: {
                // This is a second call to resolveNrDisplay. Both calls read the same static
                // nrState, so they agree unless nrState changes in between. For example, with
                // LTE_CA the variant becomes variant_LTE_CA, while the type above stays gen_FOUR.
                final RadioDisplay override = resolveNrDisplay(context);
                if (!override.variantName.isEmpty()) variantName = override.variantName;
                else variantName = context.getString(R.string.variant_LTE);
                break;
            }
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                variantName = context.getString(R.string.variant_TD_SCDMA);
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                variantName = context.getString(R.string.variant_IDEN);
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                variantName = context.getString(R.string.variant_EHRPD);
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                variantName = context.getString(R.string.variant_EVDO_B);
                break;
            case TelephonyManager.NETWORK_TYPE_GSM:
                variantName = context.getString(R.string.variant_GSM);
                break;
            // For IWLAN, an override changes the type and icon above but never this label.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                variantName = context.getString(R.string.variant_IWLAN);
                break;
            case TelephonyManager.NETWORK_TYPE_NR:
                variantName = context.getString(R.string.variant_5G_SA);
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                variantName = context.getString(R.string.variant_UMTS);
                break;
            default:
                variantName = context.getString(R.string.unknown);
        }

        // Any state other than these three, such as DATA_SUSPENDED, falls to the unknown text. The
        // icon above is "off" for all of them.
        switch (dataState) {
            case TelephonyManager.DATA_CONNECTING:
                connectionName = context.getString(R.string.connecting);
                break;
            case TelephonyManager.DATA_DISCONNECTED:
                connectionName = context.getString(R.string.disconnected);
                break;
            case TelephonyManager.DATA_CONNECTED:
                connectionName = context.getString(R.string.connected);
                break;
            default:
                connectionName = context.getString(R.string.unknown);
        }
    }

    /**
     * Maps nrState to an override label, type text and icon generation. For example,
     * OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO gives variant_LTE_ADV_PRO with type text
     * gen_FOUR_AKA_FIVE_E but the GEN_4 icon, so the text and the icon generation differ. Both NR
     * NSA states give gen_FIVE and GEN_5.
     */
    public static RadioDisplay resolveNrDisplay(Context context) {
        final RadioDisplay display = new RadioDisplay();
        switch (nrState) {

            case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE: {
                display.variantName = context.getString(R.string.variant_5G_NSA_MMWAVE);
                display.typeName = context.getString(R.string.gen_FIVE);
                display.icon = NetworkGeneration.GEN_5;
                break;
            }
            case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA: {
                display.variantName = context.getString(R.string.variant_5G_NSA);
                display.typeName = context.getString(R.string.gen_FIVE);
                display.icon = NetworkGeneration.GEN_5;
                break;
            }
            case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_CA: {
                display.variantName = context.getString(R.string.variant_LTE_CA);
                display.typeName = context.getString(R.string.gen_FOUR);
                display.icon = NetworkGeneration.GEN_4;
                break;
            }
            case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO: {
                display.variantName = context.getString(R.string.variant_LTE_ADV_PRO);
                display.typeName = context.getString(R.string.gen_FOUR_AKA_FIVE_E);
                display.icon = NetworkGeneration.GEN_4;
                break;
            }

            default: {
                // The empty string is the marker that callers test with isEmpty(). It must stay
                // non-null or those calls throw.
                display.variantName = "";
                // These defaults equal what applyNetworkState uses without an override, so the
                // fallback looks the same whichever path is taken.
                display.typeName = context.getString(R.string.gen_FOUR);
                display.icon = NetworkGeneration.GEN_4;
                break;
            }
        }

        return display;
    }
}
