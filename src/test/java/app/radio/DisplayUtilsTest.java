/*
 * With Robolectric checking activities and no activity registered for the data roaming settings,
 * openRoamingSettings must show the "not found" toast instead of leaving the start recorded.
 */
package app.radio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DisplayUtilsTest {
    @Test
    public void roamingSettingsToastWhereNoActivityHandlesThem() {
        final Application app = RuntimeEnvironment.getApplication();
        // With activity checking on, a start that no activity can handle is noticed instead of
        // recorded as started.
        shadowOf(app).checkActivities(true);
        DisplayUtils.openRoamingSettings(app);
        assertEquals("The data roaming settings were not found", ShadowToast.getTextOfLatestToast());
    }
}
