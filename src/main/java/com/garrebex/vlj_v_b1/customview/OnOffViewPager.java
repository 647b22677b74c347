/*
 * Lets a screen block paging by touch while code can still page. When enableSwipe is false, both
 * touch hooks answer false, so the pager neither intercepts nor consumes the gesture.
 * setCurrentItem does not pass through these hooks and still changes pages.
 */
package com.garrebex.vlj_v_b1.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off; setCurrentItem still pages while it is off.
 */
public class OnOffViewPager extends ViewPager {

    /**
     * Starts true, so the pager acts as a normal ViewPager until setEnableSwipe(false) is called.
     */
    private boolean enableSwipe = true;

    public OnOffViewPager(Context context) {
        super(context);
    }

    public OnOffViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableSwipe(boolean enableSwipe) {
        this.enableSwipe = enableSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // && short-circuits, so while swiping is off super is never called and the pager's drag
        // tracking sees no events at all.
        return enableSwipe && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enableSwipe && super.onTouchEvent(ev);
    }
}
