/*
 * Reports horizontal flings on a list to a delegate as left or right swipes. It uses the same
 * thresholds as the image viewer detector: more than 80 pixels of x travel and an x speed above
 * 120. Only the sign of the travel picks the callback. onDown returns true so the framework's
 * GestureDetector goes on to report the fling.
 */
package com.core.ui.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class ListGestureDetector extends GestureDetector.SimpleOnGestureListener
{
    public interface OnListGestureDelegate
    {
        public void onLeftSwipe();
        public void onRightSwipe();
    }

    private static final int SWIPE_MIN_DISTANCE = 80;
    private static final int SWIPE_THRESHOLD_VELOCITY = 120;

    private OnListGestureDelegate delegate = null;

    public ListGestureDetector(OnListGestureDelegate delegate)
    {
        this.delegate = delegate;
    }

    public OnListGestureDelegate getDelegate()
    {
        return delegate;
    }

    public void setDelegate(OnListGestureDelegate delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        boolean eventConsumed = true;

        if(e1 == null || e2 == null)
        {
            return false;
        }

        // For example, x falling from 300 to 150 with velocityX -400 fails this test, then passes
        // the next one (150 > 80 and 400 > 120) and calls onLeftSwipe. A 50-pixel drag returns
        // false.
        if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
        {
            delegate.onRightSwipe();
        }
        else if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
        {
           delegate.onLeftSwipe();
        }
        else
        {
            eventConsumed = false;
        }

        return eventConsumed;
    }

    public boolean onDown(MotionEvent e)
    {
        return true;
    }
}
