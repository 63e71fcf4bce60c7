/*
 * A tip whose only specific part is the string resource it hands to TipFragment through
 * getTipText.
 */
package net.valsavik.mobile.ui.fragments.tips;

import net.valsavik.mobile.R;

public class AddToFmTipFragment extends TipFragment {

    public static AddToFmTipFragment newInstance() {
        return new AddToFmTipFragment();
    }

    @Override
    protected int getTipText() {
        return R.string.tip_text_add_to_fm;
    }
}
