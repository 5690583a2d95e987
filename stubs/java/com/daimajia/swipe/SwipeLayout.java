// Stand-in for daimajia's SwipeLayout: a FrameLayout whose bottom view is hidden until a long
// press opens it (there is no swipe); a tap or i() closes it.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode { LayDown, PullOut }

    public enum DragEdge { Left, Top, Right, Bottom }

    /** Told when the layout opens and closes. */
    public interface SwipeListener {
        /** Opening. */
        void a(SwipeLayout layout);
        /** Opened. */
        void b(SwipeLayout layout);
        /** Closing. */
        void c(SwipeLayout layout);
        /** Closed. */
        void d(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
    private View bottomView;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean rightSwipeEnabled = true;
    private boolean clickToClose;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                open();
                return true;
            }
        });
    }

    public void setShowMode(ShowMode mode) {
        this.showMode = mode;
    }

    /** The view revealed from the given edge. */
    public void a(DragEdge edge, View bottomView) {
        this.bottomView = bottomView;
        if (bottomView != null) {
            bottomView.setVisibility(View.GONE);
        }
    }

    public void setRightSwipeEnabled(boolean enabled) {
        this.rightSwipeEnabled = enabled;
    }

    public void setClickToClose(boolean enabled) {
        this.clickToClose = enabled;
    }

    public void a(SwipeListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean performClick() {
        if (clickToClose && bottomView != null && bottomView.getVisibility() == View.VISIBLE) {
            i();
        }
        return super.performClick();
    }

    private void open() {
        for (SwipeListener listener : listeners) {
            listener.a(this);
        }
        if (bottomView != null) {
            bottomView.setVisibility(View.VISIBLE);
        }
        for (SwipeListener listener : listeners) {
            listener.b(this);
        }
    }

    /** Closes: hides the bottom view. */
    public void i() {
        for (SwipeListener listener : listeners) {
            listener.c(this);
        }
        if (bottomView != null) {
            bottomView.setVisibility(View.GONE);
        }
        for (SwipeListener listener : listeners) {
            listener.d(this);
        }
    }
}
