// Stand-in for the SlidingLayer widget: a FrameLayout shown when opened and hidden when closed.
package com.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

    /** Told when the layer opens and closes. */
    public interface a {
        /** Opening. */
        void a();
        /** Closing. */
        void b();
        /** Opened. */
        void c();
        /** Closed. */
        void d();
    }

    private a listener;
    private boolean opened;

    public SlidingLayer(Context context) {
        this(context, null);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public void setOnInteractListener(a listener) {
        this.listener = listener;
    }

    /** Whether the layer is open. */
    public boolean a() {
        return opened;
    }

    /** Opens the layer. */
    public void a(boolean smoothAnimation) {
        if (listener != null) {
            listener.a();
        }
        opened = true;
        setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.c();
        }
    }

    /** Closes the layer. */
    public void b(boolean smoothAnimation) {
        if (listener != null) {
            listener.b();
        }
        opened = false;
        setVisibility(View.GONE);
        if (listener != null) {
            listener.d();
        }
    }
}
