package net.valsavik.mobile.ui.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside the sliding tab layouts: draws the selection indicator under the current
 * tab, sliding towards the next one while the pager scrolls.
 */
public class SlidingTabStrip extends LinearLayout {

    /** Indicator colours taken in turn by position; used while no custom colorizer is set. */
    static final class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        int[] indicatorColors = {0xFF33B5E5};

        @Override
        public int getIndicatorColor(int position) {
            return indicatorColors[position % indicatorColors.length];
        }
    }

    SlidingTabLayout.TabColorizer tabColorizer;
    final SimpleTabColorizer defaultColorizer = new SimpleTabColorizer();

    private final Paint paint = new Paint();
    private final int indicatorHeight;
    private int selectedPosition;
    private float selectionOffset;

    SlidingTabStrip(Context context) {
        super(context);
        setWillNotDraw(false);
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
    }

    /** Moves the indicator to the tab at position, offset towards the next tab (0 to 1). */
    void onPageScrolled(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getChildCount() == 0 || selectedPosition >= getChildCount()) {
            return;
        }
        SlidingTabLayout.TabColorizer colorizer = tabColorizer != null ? tabColorizer : defaultColorizer;
        View selected = getChildAt(selectedPosition);
        float left = selected.getLeft();
        float right = selected.getRight();
        if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
            View next = getChildAt(selectedPosition + 1);
            left += selectionOffset * (next.getLeft() - left);
            right += selectionOffset * (next.getRight() - right);
        }
        paint.setColor(colorizer.getIndicatorColor(selectedPosition));
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
    }
}
