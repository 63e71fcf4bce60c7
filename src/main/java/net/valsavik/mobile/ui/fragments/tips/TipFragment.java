package net.valsavik.mobile.ui.fragments.tips;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.valsavik.mobile.R;
import net.valsavik.mobile.ui.base.BaseFragment;

/**
 * A tip shown over the transparent TipsActivity: its text and a close button, which leaves the
 * tip the way the back key does.
 */
public abstract class TipFragment extends BaseFragment implements View.OnClickListener {

    /** The string resource of the tip's text. */
    protected abstract int getTipText();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tip, container, false);
        ((TextView) view.findViewById(R.id.tip_text)).setText(getTipText());
        view.findViewById(R.id.tip_close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        getActivity().onBackPressed();
    }
}
