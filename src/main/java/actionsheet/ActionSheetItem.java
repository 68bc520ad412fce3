package actionsheet;

// One button of an ActionSheet: text, text colour and what a tap does (may be none).

import android.view.View;

public class ActionSheetItem {

    private String text;
    private int textColor;
    private View.OnClickListener onClickListener;

    public ActionSheetItem(String text) {
        this.text = text;
    }

    /** iconRes is accepted for the callers' form; items show no icon. */
    public ActionSheetItem(String text, int iconRes, View.OnClickListener onClickListener) {
        this.text = text;
        this.onClickListener = onClickListener;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /** 0 = not set. */
    public int getTextColor() {
        return textColor;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
