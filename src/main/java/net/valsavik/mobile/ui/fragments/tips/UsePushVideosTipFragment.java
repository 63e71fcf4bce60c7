/*
 * Supplies the tip_text_use_push_videos string to TipFragment, which shows it and closes on its
 * close button.
 */
package net.valsavik.mobile.ui.fragments.tips;

import net.valsavik.mobile.R;

public class UsePushVideosTipFragment extends TipFragment {

    public static UsePushVideosTipFragment newInstance() {
        return new UsePushVideosTipFragment();
    }

    @Override
    protected int getTipText() {
        return R.string.tip_text_use_push_videos;
    }
}
