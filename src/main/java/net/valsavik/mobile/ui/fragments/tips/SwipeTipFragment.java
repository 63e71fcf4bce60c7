/*
 * Supplies the swipe tip's text resource to TipFragment, which shows the text and closes on its
 * button.
 */
package net.valsavik.mobile.ui.fragments.tips;

import net.valsavik.mobile.R;

public class SwipeTipFragment extends TipFragment {

    public static SwipeTipFragment newInstance() {
        return new SwipeTipFragment();
    }

    @Override
    protected int getTipText() {
        return R.string.tip_text_swipe;
    }
}
