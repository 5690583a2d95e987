/*
 * Makes the pager animate each scroll it starts through its scroller over a fixed duration instead
 * of a distance-based one. The constructor uses reflection to replace ViewPager's private scroller
 * field with an inner Scroller subclass. That subclass ignores the requested duration and reads
 * the outer pager's scrollDuration.
 */
package com.lorlarel.planhound.Utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class CustomViewPager extends ViewPager{
	
	/**
	 * Milliseconds, the unit Scroller uses; it is read through the outer instance on every scroll.
	 */
	final int scrollDuration = 500;
	
	public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }
	
	// Replaces ViewPager's private scroller with one that uses a fixed duration
	private void initScroller() {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(this,new FixedDurationScroller(getContext()));
        } catch (Exception e) {
            // If the field lookup or assignment throws, the trace is printed and the pager keeps
            // its stock scroller and default timing.
            e.printStackTrace();
        }
	}
	
	/**
	 * An inner, non-static class, so each instance is tied to the pager that created it and can
	 * reach its scrollDuration.
	 */
	public class FixedDurationScroller extends Scroller {
		 
  	    public FixedDurationScroller(Context context) {
  	        super(context, new DecelerateInterpolator());
  	    }

  	    @Override
  	    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
  	        // Ignore received duration, use fixed one instead
  	        super.startScroll(startX, startY, dx, dy, CustomViewPager.this.scrollDuration);
  	    }
  	}

}
