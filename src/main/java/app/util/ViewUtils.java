package app.util;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

/** Small static helpers that colour views. */
public class ViewUtils {

    /** Tints the image of an ImageView. */
    public static void tintImage(ImageView view, int color) {
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** Tints the compound drawables (icons) of a TextView; the text colour is left alone. */
    public static void tintTextView(TextView view, int color) {
        for (Drawable d : view.getCompoundDrawables()) {
            if (d != null) {
                d.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /** Sets the text colour. */
    public static void applyThemeColor(TextView view, int color) {
        view.setTextColor(color);
    }

    /** Tints the view's background. */
    public static void tintBackground(View view, int color) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** Tints the existing (e.g. rounded) background; a view without one gets a plain colour. */
    public static void setBackgroundColor(View view, int color) {
        if (view.getBackground() != null) {
            tintBackground(view, color);
        } else {
            view.setBackgroundColor(color);
        }
    }

    /** A disabled view does not take taps. */
    public static void setEnabledState(View view, boolean enabled) {
        view.setEnabled(enabled);
    }
}
