/*
 * Wraps ViewPager so swipe paging can be switched off at runtime. When the flag is false, both
 * touch handlers return false without consulting the superclass, so swipes change no page. Both
 * constructors start with paging enabled.
 */
package com.lorlarel.planhound.firstlaunch;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager class which allows paging to be enabled or disabled.
 */
public class CustomViewPager extends ViewPager {

	private boolean pagingEnabled;

	public CustomViewPager(Context context) {
		super(context);
		this.pagingEnabled = true;
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.pagingEnabled = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		// Short-circuit evaluation skips the superclass entirely while disabled.
		return this.pagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return this.pagingEnabled && super.onTouchEvent(event);
	}

	public void setPagingEnabled(boolean pagingEnabled) {

		this.pagingEnabled = pagingEnabled;
	}
}
