package com.huafu.doraemon.view.rebound;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

// The sideways scroller around the course-date tabs (over-scroll bounce left to the platform).
public class ReboundScrollView extends HorizontalScrollView {

    public ReboundScrollView(Context context) {
        super(context);
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReboundScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
