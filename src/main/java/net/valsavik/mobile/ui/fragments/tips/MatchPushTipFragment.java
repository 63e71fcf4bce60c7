/*
 * A tip that differs from the others only in the string resource returned by getTipText.
 */
package net.valsavik.mobile.ui.fragments.tips;

import net.valsavik.mobile.R;

public class MatchPushTipFragment extends TipFragment {

    public static MatchPushTipFragment newInstance() {
        return new MatchPushTipFragment();
    }

    @Override
    protected int getTipText() {
        return R.string.tip_text_match_push;
    }
}
