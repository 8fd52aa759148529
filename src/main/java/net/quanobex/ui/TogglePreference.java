/*
 * Switch preference whose only constructor takes context and attributes, the form used when
 * inflating preference XML.
 */
package net.quanobex.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

@TargetApi(14)
public final class TogglePreference extends SwitchPreference {
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public TogglePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
