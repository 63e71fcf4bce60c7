package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.data.MatchStore;
import net.valsavik.mobile.ui.base.BaseFragment;

/**
 * A match: teams, score and status.
 */
public class MatchDetailsFragment extends BaseFragment {

    public static MatchDetailsFragment newInstance(long matchId) {
        MatchDetailsFragment fragment = new MatchDetailsFragment();
        Bundle args = new Bundle();
        args.putLong("matchId", matchId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MatchStore match = MatchStore.findById(getActivity(), getArguments().getLong("matchId"));
        ArrayList<String> rows = new ArrayList<>();
        String title = "";
        if (match != null) {
            title = match.homeTeamName + " " + match.homeScore + " - " + match.awayScore + " " + match.awayTeamName;
            if (match.status != null) {
                rows.add(match.status);
            }
        }
        return inflateList(inflater, container, title, rows);
    }
}
