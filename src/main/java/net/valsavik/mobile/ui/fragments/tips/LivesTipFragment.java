/*
 * A tip whose only specific part is the string resource it gives TipFragment through getTipText.
 */
package net.valsavik.mobile.ui.fragments.tips;

import net.valsavik.mobile.R;

public class LivesTipFragment extends TipFragment {

    public static LivesTipFragment newInstance() {
        return new LivesTipFragment();
    }

    @Override
    protected int getTipText() {
        return R.string.tip_text_lives;
    }
}
