package com.lorlarel.planhound;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

/**
 * To be used with ViewPager to provide a tab indicator component which give
 * constant feedback as to the user's scroll progress.
 * <p>
 * To use the component, simply add it to your view hierarchy. Then in your
 * {@link android.app.Activity} or {@link android.support.v4.app.Fragment} call
 * {@link #setViewPager(ViewPager)} providing it the ViewPager this
 * layout is being used for.
 * <p>
 * The colors can be customized in two ways. The first and simplest is to
 * provide an array of colors via {@link #setSelectedIndicatorColors(int...)}
 * and {@link #setDividerColors(int...)}. The
 * alternative is via the {@link TabColorizer Colorizer} interface which provides
 * you complete control over which color is used for any individual position.
 * <p>
 * The views used as tabs can be customized by calling
 * {@link #setCustomTabView(int, int)}, providing the layout ID of your custom layout.
 */

public class SlidingTabLayout extends HorizontalScrollView {
	
	/**
	 * Both fields are static, so a count or fixed-width flag set through any instance applies to
	 * tabs created by every SlidingTabLayout afterwards.
	 */
	private static int defaultTabCount = 0;
	private static boolean fixedTabWidth = false;
    View selectedView = null;

    /**
     * Allows complete control over the colors drawn in the tab layout.
     */
    public interface TabColorizer {

        /**
         * @return return the color of the indicator used when {@code position} is selected.
         */
        int getIndicatorColor(int position);

        /**
         * @return return the color of the divider drawn to the right of {@code position}.
         */
        int getDividerColor(int position);

    }
    /**
     * Updates the tab strip first, then forwards each callback unchanged to the listener set with
     * setOnPageChangeListener, if any.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrollStateChanged(int state) {
            // Kept so onPageSelected only moves the indicator when the pager is idle (state 0);
            // while dragging or settling, onPageScrolled already tracks it.
            scrollState = state;
            if (pageListener != null) {
                pageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            final int tabStripChildCount = tabStrip.getChildCount();
            // The pager can report positions before the strip is populated or beyond its child
            // count; such calls are ignored and not forwarded.
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            // Scrolls in step with the swipe: a positionOffset of 0.5 over a 200px tab adds 100px.
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
            
            if (pageListener != null) {
                pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        /**
		 * Called when a new page is selected.
		 *
		 * @param position Position index of the new selected page.
		 */
		@Override
		public void onPageSelected(int position) {
			if (scrollState == 0) {
                tabStrip.onViewPagerPageChanged(position, 0);
                scrollToTab(position, 0);
            }
            if (pageListener != null) {
                pageListener.onPageSelected(position);
            }
		}
    }
    
    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The child index equals the page index because populateTabStrip adds exactly one
            // child per adapter item, in order.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }

        }
    }
    private static final int TITLE_OFFSET_DIPS = 24;
    private final SlidingTabStrip tabStrip;
    private int customTabLayoutRes;
    private int customTabTextId;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private int scrollOffset;

    public SlidingTabLayout(final Context context) {
        this(context, null);
    }

    public SlidingTabLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // 24dp in pixels, e.g. 48px at density 2.0.
        scrollOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        tabStrip = new SlidingTabStrip(context);
        // The strip is the scroll view's only child; all tabs are added to it.
        addView(tabStrip, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
    }

    private void clearSelection(){
        if(selectedView != null){
            selectedView.setSelected(false);
        }
    }

    private void scrollToTab(final int tabIndex, final int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        if ((tabStripChildCount == 0) || (tabIndex < 0)
                || (tabIndex >= tabStripChildCount)) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
        	// Selection changes only when the pager is at rest (offset 0). The new tab is selected
        	// before clearSelection runs, because clearSelection clears whatever selectedView
        	// still holds, which must be the previous tab.
        	if(positionOffset==0 && selectedChild != selectedView){
        		selectedChild.setSelected(true);
        		clearSelection();
        		selectedView = selectedChild;
        	}
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // Past the first tab or mid-scroll, keep the offset from the left edge
            if(tabIndex > 0 || positionOffset > 0){
            	scrollTo(targetScrollX - scrollOffset, 0);
            } else {
            	scrollTo(targetScrollX, 0);
            }
        }
    }

    /**
     * Requires a ViewPager with an adapter. Builds one tab per page, and drops the old selection
     * because the previous children have been removed.
     */
    private void populateTabStrip() {
    	clearSelection();
    	selectedView = null;
        final PagerAdapter adapter = viewPager.getAdapter();
        final OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView1 = null;
            TextView tabView = null;
            if (customTabLayoutRes != 0) {
            	tabView1 = LayoutInflater.from(getContext()).inflate(customTabLayoutRes, tabStrip,
                        false);
            	// If the custom layout has no view with customTabTextId, its root is used for the
            	// text only when the root is itself a TextView.
            	tabView = (TextView) tabView1.findViewById(customTabTextId);
            }
            if (tabView1 == null) {
            	tabView1 = createTabView(getContext());
            }
            if (tabView == null && TextView.class.isInstance(tabView1)) {
                tabView = (TextView) tabView1;
            }
            AppUtils.applyFont(tabView, getContext(), false);
            tabView.setText(adapter.getPageTitle(i));
            tabView.setTextColor(getResources().getColorStateList(R.drawable.tab_textview_indicator));
            tabView1.setOnClickListener(tabClickListener);

            tabStrip.addView(tabView1);
        }
    }
    
    private void setTabTextColor(final int color){
    	
    }
    /**
     * Create a default view to be used for tabs. This is called if a custom tab view is not set via {@link #setCustomTabView(int, int)}.
     */
    protected TextView createTabView(final Context context) {
        final TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        
        // Splits the screen width evenly, e.g. 1080px over 3 tabs gives 360px each. The count > 0
        // check keeps this from dividing by zero.
        if((Activity)context instanceof CheckCallLogActivity && SlidingTabLayout.fixedTabWidth && SlidingTabLayout.defaultTabCount > 0){
        	textView.setWidth(size.x / SlidingTabLayout.defaultTabCount);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // If we're running on Honeycomb or newer, then we can use the Theme's
            // selectableItemBackground to ensure that the View has a pressed state
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                    outValue, true);
            textView.setBackgroundResource(outValue.resourceId);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // If we're running on ICS or newer, enable all-caps to match the Action Bar tab style
            textView.setAllCaps(true);
        }

        // Vertical padding is 16dp scaled by density (48px at 3.0); the horizontal 24 is raw
        // pixels and does not scale.
        final int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(24, padding, 24, padding);

        return textView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewPager != null) {
            // Brings the scroll position and selection back in line with the pager's current page
            // when the view is attached again.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     *
     * If you only require simple custimization then you can use
     * {@link #setSelectedIndicatorColors(int...)} and {@link #setDividerColors(int...)} to achieve
     * similar effects.
     */
    public void setCustomTabColorizer(final TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Only read in populateTabStrip, so it must be called before setViewPager to take effect.
     */
    public void setCustomTabView(final int layoutResId, final int textViewId) {
        customTabLayoutRes = layoutResId;
        customTabTextId = textViewId;
    }
    
    /**
     * Only read when tabs are created, so it must be called before setViewPager. It writes the
     * static fields shared by all instances.
     */
    public void setDefaultTabCount(final int count, final boolean setFixedTabWidth){
    	Log.i("SlidingTabLayout", "count: " + count);
    	SlidingTabLayout.defaultTabCount = count;
    	SlidingTabLayout.fixedTabWidth = setFixedTabWidth;
    }

    /**
     * Sets the colors to be used for the dividers between tabs.
     */
    public void setDividerColors(final int... colors) {
        tabStrip.setDividerColors(colors);
    }

    /**
     * Set the {@link ViewPager.OnPageChangeListener} to be used.
     */
    public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    /**
     * Sets the colors to be used for the indicator underline.
     */
    public void setSelectedIndicatorColors(final int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    public void setViewPager(final ViewPager view) {
        // Old tabs are always cleared. A null pager leaves the strip empty and installs no
        // listener.
        tabStrip.removeAllViews();

        viewPager = view;
        if (view != null) {
            // This replaces any listener already on the pager. Other code should register with
            // setOnPageChangeListener here so it still receives callbacks.
            view.setOnPageChangeListener(new PageChangeListener());
            populateTabStrip();
        }
    }
}
