/*
 * Drags follow one gesture's state: ACTION_DOWN records the pointer and its offset from the view,
 * ACTION_MOVE turns into a drag once the pointer passes the touch slop, and ACTION_UP or
 * ACTION_CANCEL ends it. The refresh layout, if one was set, gets back the enabled state it had
 * when the drag began. An ACTION_UP with no drag goes through performClick.
 */
package com.huafu.doraemon.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

// The floating time-card button: dragging moves it inside its parent (pull-to-refresh is off while
// dragging); a tap without a drag goes to the FabClickListener.
public class MovableFloatingActionButton extends TextView {

    public interface FabClickListener {
        void onClick(View v);
    }

    private FabClickListener clickListener;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The offset is the view position minus the pointer at ACTION_DOWN, so the view stays put
     * under the finger: for getX 100 and rawX 150 the offset is -50, and a pointer at 300 puts the
     * view at 250.
     */
    private float downRawX, downRawY, offsetX, offsetY;
    /**
     * refreshWasEnabled is saved when the drag starts, so the end of the drag restores the earlier
     * state instead of forcing it on.
     */
    private boolean dragging, refreshWasEnabled;

    public MovableFloatingActionButton(Context context) {
        super(context);
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomClickListener(FabClickListener listener) {
        clickListener = listener;
    }

    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                offsetX = getX() - downRawX;
                offsetY = getY() - downRawY;
                dragging = false;
                // Returning true on ACTION_DOWN claims the gesture, so the MOVE and UP events come
                // to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The test uses straight-line distance: with a slop of 8 px, a move of (3, 4) is 5
                // and not a drag, while (6, 8) is 10 and starts one.
                if (!dragging && Math.hypot(event.getRawX() - downRawX, event.getRawY() - downRawY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    if (refreshLayout != null) {
                        refreshWasEnabled = refreshLayout.isEnabled();
                        refreshLayout.setEnabled(false);
                    }
                }
                if (dragging) {
                    // The upper bound is the parent size minus the button's own size, so the far
                    // edge stays inside the parent.
                    setX(clamp(event.getRawX() + offsetX, getParent() == null ? 0 : ((View) getParent()).getWidth() - getWidth()));
                    setY(clamp(event.getRawY() + offsetY, getParent() == null ? 0 : ((View) getParent()).getHeight() - getHeight()));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    if (refreshLayout != null) refreshLayout.setEnabled(refreshWasEnabled);
                    dragging = false;
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Keeps a position inside the parent; with no measured parent (max <= 0) it is left as is. */
    private static float clamp(float value, int max) {
        // With max 500, a value of -20 gives 0 and a value of 600 gives 500.
        return max <= 0 ? value : Math.max(0, Math.min(value, max));
    }

    @Override
    public boolean performClick() {
        // super.performClick still runs any standard OnClickListener and the accessibility click
        // event.
        super.performClick();
        if (clickListener != null) clickListener.onClick(this);
        return true;
    }
}
