/*
 * Turns horizontal flings into swipe callbacks on a delegate. A fling counts only when the pointer
 * moved more than 80 pixels along x and the x velocity exceeds 120 in magnitude. The direction of
 * travel chooses right or left. onDown returns true so that the framework's GestureDetector keeps
 * tracking the gesture and can later report the fling.
 */
package com.core.ui.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class ImageViewerGestureDetector extends GestureDetector.SimpleOnGestureListener
{
    public interface OnImageViewerGestureDelegate
    {
        public void onLeftSwipe();
        public void onRightSwipe();
    }

    private static final int SWIPE_MIN_DISTANCE = 80;
    private static final int SWIPE_THRESHOLD_VELOCITY = 120;

    private OnImageViewerGestureDelegate delegate = null;

    public ImageViewerGestureDetector(OnImageViewerGestureDelegate delegate)
    {
        this.delegate = delegate;
    }

    public OnImageViewerGestureDelegate getDelegate()
    {
        return delegate;
    }

    public void setDelegate(OnImageViewerGestureDelegate delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        boolean eventConsumed = true;

        // A fling missing either event is reported as not consumed.
        if(e1 == null || e2 == null)
        {
            return false;
        }

        // For example, a start x of 100, an end x of 200 and velocityX 500 give 100 > 80 and 500 >
        // 120, so onRightSwipe fires. Vertical movement is never checked.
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
