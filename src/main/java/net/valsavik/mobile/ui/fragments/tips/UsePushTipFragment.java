/*
 * Supplies the tip_text_use_push string to TipFragment, which shows it and closes on its button.
 */
package net.valsavik.mobile.ui.fragments.tips;

import net.valsavik.mobile.R;

public class UsePushTipFragment extends TipFragment {

    public static UsePushTipFragment newInstance() {
        return new UsePushTipFragment();
    }

    @Override
    protected int getTipText() {
        return R.string.tip_text_use_push;
    }
}
