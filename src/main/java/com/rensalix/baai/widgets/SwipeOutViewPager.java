/*
 * Watches each drag on the pager and calls a listener once when the user drags towards the next
 * page while on the last one, or towards the previous page while on the first. A down, seen either
 * while intercepting or in onTouchEvent, records the start x and clears the once-per-drag flag.
 * Each later move and up compares the distance since that down with the touch slop. Both overrides
 * still pass every event on to ViewPager, so normal paging keeps working.
 */
package com.rensalix.baai.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A ViewPager that reports a drag on past its last page, or back past its first.
 */
public class SwipeOutViewPager extends ViewPager {

    public interface OnSwipeOutListener {
        void onSwipeOutAtStart();

        void onSwipeOutAtEnd();
    }

    private OnSwipeOutListener mOnSwipeOutListener;
    private final int mTouchSlop;
    private float mStartX;
    /**
     * Set once a drag has been reported, so one drag reports once.
     */
    private boolean mSwipedOut;

    public SwipeOutViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The distance a finger must travel before it counts as a drag, scaled for the screen; it
        // is the threshold in both directions.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        mOnSwipeOutListener = listener;
    }

    /**
     * Sees the down of a drag that starts on a child that takes touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startDrag(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                checkSwipeOut(ev.getX() - mStartX);
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startDrag(MotionEvent ev) {
        mStartX = ev.getX();
        mSwipedOut = false;
    }

    /**
     * dx is the finger's way since the down: negative is towards the next page.
     */
    private void checkSwipeOut(float dx) {
        // With no listener or no adapter nothing is reported, and the flag stays clear.
        if (mSwipedOut || mOnSwipeOutListener == null || getAdapter() == null) {
            return;
        }
        // Example: with a slop of 16 and 5 pages, a finger 20 px left of its down while on page 4
        // gives dx -20 < -16 and reports the end; at 10 px it does not.
        if (dx < -mTouchSlop && getCurrentItem() == getAdapter().getCount() - 1) {
            mSwipedOut = true;
            mOnSwipeOutListener.onSwipeOutAtEnd();
        } else if (dx > mTouchSlop && getCurrentItem() == 0) {
            mSwipedOut = true;
            mOnSwipeOutListener.onSwipeOutAtStart();
        }
    }
}
