package util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/** Builds rounded shape drawables and colour state lists in code; sizes are in dp. */
public class DrawableBuilder {

    /** A rounded outline (no fill): stroke normalColor, or pressedColor while pressed. */
    public static Drawable roundRect(int radius, int strokeWidth, int normalColor, int pressedColor) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, outline(radius, strokeWidth, pressedColor));
        states.addState(new int[]{}, outline(radius, strokeWidth, normalColor));
        return states;
    }

    /** A filled rounded shape: normalColor, or disabledColor while the view is disabled. */
    public static Drawable roundedSelector(int radius, int normalColor, int disabledColor) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{-android.R.attr.state_enabled}, filled(radius, disabledColor));
        states.addState(new int[]{}, filled(radius, normalColor));
        return states;
    }

    /** Colours for disabled, pressed, selected, focused and the normal state, in that order. */
    public static ColorStateList colorStateList(int disabled, int pressed, int selected, int focused, int normal) {
        int[][] states = {
                {-android.R.attr.state_enabled},
                {android.R.attr.state_pressed},
                {android.R.attr.state_selected},
                {android.R.attr.state_focused},
                {}
        };
        return new ColorStateList(states, new int[]{disabled, pressed, selected, focused, normal});
    }

    private static GradientDrawable outline(int radius, int strokeWidth, int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setCornerRadius(dp(radius));
        d.setColor(Color.TRANSPARENT);
        d.setStroke(Math.round(dp(strokeWidth)), color);
        return d;
    }

    private static GradientDrawable filled(int radius, int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setCornerRadius(dp(radius));
        d.setColor(color);
        return d;
    }

    private static float dp(int value) {
        return value * Resources.getSystem().getDisplayMetrics().density;
    }
}
