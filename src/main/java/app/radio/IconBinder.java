/*
 * Sets two views in an activity to one network generation's icons: the text view gets the
 * connected icon as its left drawable, and the image view gets the disconnected one. bindIcons
 * returns this so calls chain.
 */
package app.radio;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;

import net.quanobex.nettype.MainActivity;

public class IconBinder {
    public IconBinder(MainActivity activity, IconSource iconSource) {
        this.activity = activity;
        this.iconSource = iconSource;
    }

    public IconBinder bindIcons(NetworkGeneration gen, @IdRes int textViewId, @IdRes int imageViewId) {
        TextView textView = activity.findViewById(textViewId);
        // The cast requires iconSource to be an IconTheme. Any other IconSource implementation
        // throws ClassCastException here.
        textView.setCompoundDrawablesWithIntrinsicBounds(((IconTheme) iconSource).getIcon(gen, true), 0, 0, 0);
        ((ImageView)activity.findViewById(imageViewId)).setImageResource(((IconTheme) iconSource).getIcon(gen, false));

        return this;
    }

    public final MainActivity activity;
    public final IconSource iconSource;
}
