/*
 * A NestedScrollView with two additions: a switch that stops it from taking touches, and a
 * listener that gets every scroll position change. The listener uses its own interface type, so it
 * sits beside the platform's scroll listener instead of replacing it.
 */
package com.garreza.photo.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/** A NestedScrollView whose scrolling can be switched off and that reports every scroll change. */
public class NestedScrollViewClickFixed extends NestedScrollView {
    public interface ScrollChangeListener {
        void onScrollChanged(NestedScrollViewClickFixed v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    /**
     * Starts true, so the view scrolls like a plain NestedScrollView until switched off.
     */
    private boolean scrollingEnabled = true;
    private ScrollChangeListener scrollChangeListener;

    public NestedScrollViewClickFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    public void setOnScrollChangeListener(ScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When switched off, the short-circuit skips the parent's handling entirely, so the view
        // neither steals touches from its children nor scrolls.
        return scrollingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when switched off leaves the touch unconsumed, so it passes back to the
        // views below.
        return scrollingEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The parent runs first, so the listener sees the new scroll position after it has been
        // applied.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) scrollChangeListener.onScrollChanged(this, l, t, oldl, oldt);
    }
}
