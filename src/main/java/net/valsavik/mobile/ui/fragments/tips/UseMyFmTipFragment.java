/*
 * Supplies the tip_text_use_my_fm string to TipFragment, which shows it and closes on its button.
 */
package net.valsavik.mobile.ui.fragments.tips;

import net.valsavik.mobile.R;

public class UseMyFmTipFragment extends TipFragment {

    public static UseMyFmTipFragment newInstance() {
        return new UseMyFmTipFragment();
    }

    @Override
    protected int getTipText() {
        return R.string.tip_text_use_my_fm;
    }
}
