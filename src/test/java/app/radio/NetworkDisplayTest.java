/*
 * Tests NetworkDisplay.refresh by setting the type and data state on Robolectric's shadow phone,
 * then checking the four static display fields. A shadow that refuses to give the network type
 * covers the unknown case.
 */
package app.radio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import net.quanobex.nettype.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkDisplayTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A phone that refuses to tell its network type. */
    @Implements(TelephonyManager.class)
    public static class RefusingTelephonyManager extends ShadowTelephonyManager {
        @Implementation
        @Override
        protected int getNetworkType() {
            throw new SecurityException("no READ_PHONE_STATE");
        }
    }

    @Before
    public void setUp() {
        // nrState is static and outlives a test, so an override left by one test would relabel LTE
        // in the next.
        NetworkDisplay.nrState = TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE;
    }

    private static void assertDisplay(String type, String variant, String connection, int icon) {
        assertEquals(type, NetworkDisplay.typeName);
        assertEquals(variant, NetworkDisplay.variantName);
        assertEquals(connection, NetworkDisplay.connectionName);
        assertEquals(icon, NetworkDisplay.iconRes);
    }

    /**
     * Both values go on the shadow before refresh reads them.
     */
    private void refresh(int networkType, int dataState) {
        final ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setNetworkType(networkType);
        phone.setDataState(dataState);
        NetworkDisplay.refresh(app);
    }

    @Test
    public void namesTheTypeVariantConnectionAndIcon() {
        refresh(TelephonyManager.NETWORK_TYPE_GSM, TelephonyManager.DATA_CONNECTED);
        assertDisplay("2G", "GSM", "Connected", R.drawable.ic_stat_notify_l_2g_on);
        refresh(TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.DATA_DISCONNECTED);
        assertDisplay("3G+", "HSDPA", "Disconnected", R.drawable.ic_stat_notify_l_hs_off);
        // A raw type number with no named constant here; the assertion gives the names it must map
        // to.
        refresh(30, TelephonyManager.DATA_CONNECTING);
        assertDisplay("3.9G", "DC-HSPA+", "Connecting", R.drawable.ic_stat_notify_l_hsplus_off);
        // Only DATA_CONNECTED gives an "_on" icon: disconnected, connecting and suspended all give
        // "_off", and suspended's connection name is "Unknown".
        refresh(TelephonyManager.NETWORK_TYPE_NR, TelephonyManager.DATA_SUSPENDED);
        assertDisplay("5G", "5G SA", "Unknown", R.drawable.ic_stat_notify_l_5g_off);
    }

    @Test
    public void overrideRelabelsLteButIwlanKeepsItsName() {
        refresh(TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.DATA_CONNECTED);
        assertDisplay("4G", "LTE", "Connected", R.drawable.ic_stat_notify_l_4g_on);
        // Only nrState changes, and refresh reads it again: LTE with the NSA mmWave override
        // becomes "5G" with the 5G icon.
        NetworkDisplay.nrState = TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE;
        NetworkDisplay.refresh(app);
        assertDisplay("5G", "5G NSA mmWave", "Connected", R.drawable.ic_stat_notify_l_5g_on);
        NetworkDisplay.nrState = TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO;
        NetworkDisplay.refresh(app);
        assertDisplay("4G (5G E)", "LTE Advanced Pro", "Connected", R.drawable.ic_stat_notify_l_4g_on);
        // The LTE Advanced Pro override is still in nrState, so IWLAN gets the relabelled type,
        // but its variant keeps its own name.
        refresh(TelephonyManager.NETWORK_TYPE_IWLAN, TelephonyManager.DATA_CONNECTED);
        assertDisplay("4G (5G E)", "IWLAN", "Connected", R.drawable.ic_stat_notify_l_4g_on);
    }

    @Test
    @Config(shadows = RefusingTelephonyManager.class)
    public void unreadableNetworkTypeShowsTheUnknownEntries() {
        // Type and variant fall back to "Unknown" with the x icon, while the connection name still
        // comes from the data state.
        refresh(TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.DATA_CONNECTED);
        assertDisplay("Unknown", "Unknown", "Connected", R.drawable.ic_stat_notify_l_x_on);
    }
}
