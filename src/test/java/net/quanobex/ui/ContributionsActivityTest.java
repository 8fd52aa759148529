/*
 * Robolectric test that launches ContributionsActivity twice, first with title, url and theme
 * extras and then with no extras, and checks the window title and the text of the link view each
 * time.
 */
package net.quanobex.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import net.quanobex.nettype.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContributionsActivityTest {
    /**
     * Reads the text currently shown in the activity's view with id link.
     */
    private static String link(Activity activity) {
        return ((TextView) activity.findViewById(R.id.link)).getText().toString();
    }

    @Test
    public void titleAndLinkComeFromTheExtrasOrTheDefaults() {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContributionsActivity.class)
                .putExtra("net.quanobex.ui.title", "Helpers")
                .putExtra("net.quanobex.ui.url", "https://example.org/help")
                .putExtra("net.quanobex.ui.themeId", R.style.AppThemeDark);
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are read.
        Activity activity = Robolectric.buildActivity(ContributionsActivity.class, intent).setup().get();
        assertEquals("Helpers", activity.getTitle().toString());
        assertEquals("https://example.org/help", link(activity));

        // Launching with no intent extras makes the activity fall back to its defaults.
        activity = Robolectric.setupActivity(ContributionsActivity.class);
        assertEquals("Contributions to Network Type", activity.getTitle().toString());
        assertEquals(activity.getString(R.string.contributions_text), link(activity));
    }
}
