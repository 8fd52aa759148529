/*
 * Shows a contributions screen set up from intent extras: a theme id, where 0 keeps the default, a
 * title that falls back to a formatted string containing the app name, and a URL shown in the link
 * view.
 */
package net.quanobex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import net.quanobex.nettype.R;

public class ContributionsActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent i = getIntent();
        int themeId = i.getIntExtra("net.quanobex.ui.themeId", 0);
        // Applied before super.onCreate so the theme takes effect.
        if (themeId != 0) setTheme(themeId);
        super.onCreate(savedInstanceState);
        String title = i.getStringExtra("net.quanobex.ui.title");
        if (title != null) setTitle(title);
        else setTitle(String.format(getString(R.string.contributions_title),
                getString(R.string.app_name)));
        setContentView(R.layout.activity_contributions);
        String url = i.getStringExtra("net.quanobex.ui.url");
        if (url != null) {
            TextView label = findViewById(R.id.link);
            label.setText(url);
        }
    }
}
