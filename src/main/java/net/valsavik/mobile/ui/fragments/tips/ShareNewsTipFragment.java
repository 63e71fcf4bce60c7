/*
 * A tip that supplies TipFragment with its text resource through getTipText and adds nothing else.
 */
package net.valsavik.mobile.ui.fragments.tips;

import net.valsavik.mobile.R;

public class ShareNewsTipFragment extends TipFragment {

    public static ShareNewsTipFragment newInstance() {
        return new ShareNewsTipFragment();
    }

    @Override
    protected int getTipText() {
        return R.string.tip_text_share_news;
    }
}
