/*
 * ScrollView that forwards each new vertical scroll offset to at most one listener, set through
 * setOnScrollChangedListener.
 */
package net.valsavik.mobile.ui.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ListenableScrollView extends ScrollView {

    /**
     * Holds one listener at a time; setting another replaces it, and null stops notifications.
     */
    private OnScrollChangedListener listener;

    public ListenableScrollView(final Context context) {
        super(context);
    }

    public ListenableScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenableScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(final int lx, final int ly, final int oldlx, final int oldly) {
        // Only the new y offset is passed, and the listener runs before the base class handles the
        // change.
        if (listener != null) {
            listener.onScrolled(ly);
        }
        super.onScrollChanged(lx, ly, oldlx, oldly);
    }

    public static interface OnScrollChangedListener {
        public void onScrolled(int y);
    }
}
