/*
 * Shows one stored match, found by the matchId argument: team names, score, status (with the
 * minute while live), and its timeline events both on the TimeLineView and as list rows. bind
 * fills the view from storage; it runs at view creation and again each time an ACTION_GET_MATCH
 * local broadcast reports success while the fragment is started. The match field, set by bind, is
 * what the click handler reads to send team, ranking, line-up and statistics requests to the host,
 * which must implement MatchCallbacks.
 */
package net.valsavik.mobile.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.data.MatchStore;
import net.valsavik.mobile.data.TimelineEvent;
import net.valsavik.mobile.network.AppConfigLoader;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.callbacks.MatchCallbacks;
import net.valsavik.mobile.ui.customs.TimeLineView;

/**
 * A match: teams, score, status and minute, its events on the timeline, and the buttons to the
 * teams, ranking, line-ups and statistics. It shows the stored match again when the backend's
 * answer (ACTION_GET_MATCH) has been stored.
 */
public class MatchDetailsFragment extends BaseFragment implements View.OnClickListener {

    private MatchStore match;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra(AppConfigLoader.EXTRA_SUCCESS, false) && getView() != null) {
                bind(getView());
            }
        }
    };

    public static MatchDetailsFragment newInstance(long matchId) {
        MatchDetailsFragment fragment = new MatchDetailsFragment();
        Bundle args = new Bundle();
        args.putLong("matchId", matchId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match_details, container, false);
        // Listeners are attached before bind, so they exist even when no match is stored; onClick
        // then does nothing.
        for (int id : new int[] {R.id.home_team, R.id.away_team, R.id.button_ranking, R.id.button_lineup, R.id.button_stats}) {
            view.findViewById(id).setOnClickListener(this);
        }
        bind(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so the receiver lives only while the
        // fragment is started.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter("net.valsavik.mobile.ACTION_GET_MATCH"));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    private void bind(View view) {
        // Reloaded from storage on each call, so a broadcast after the store is updated shows the
        // new score; when no match is stored, the views keep what they showed before.
        match = MatchStore.findById(getActivity(), getArguments().getLong("matchId"));
        if (match == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.home_team)).setText(match.homeTeamName);
        ((TextView) view.findViewById(R.id.away_team)).setText(match.awayTeamName);
        ((TextView) view.findViewById(R.id.match_score)).setText(
                getString(R.string.match_score, match.homeScore, match.awayScore));
        ((TextView) view.findViewById(R.id.match_status)).setText(match.isLive
                ? getString(R.string.match_minute, match.status, match.minute) : match.status);
        TimeLineView timeline = (TimeLineView) view.findViewById(R.id.timeline);
        // Cleared before adding, since bind runs again on each broadcast and would otherwise add
        // each event a second time.
        timeline.clearEvents();
        ArrayList<String> rows = new ArrayList<>();
        for (TimelineEvent event : match.getTimelineEvents()) {
            timeline.addEvent(event);
            // event.home picks which team's name the row shows.
            rows.add(getString(R.string.match_event_row, event.minute, event.type,
                    event.home ? match.homeTeamName : match.awayTeamName));
        }
        ((ListView) view.findViewById(R.id.list)).setAdapter(
                new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onClick(View v) {
        // match is null until bind finds a stored match.
        if (match == null) {
            return;
        }
        MatchCallbacks callbacks = (MatchCallbacks) getActivity();
        switch (v.getId()) {
            case R.id.home_team:
                callbacks.openTeam(match.homeTeamId);
                break;
            case R.id.away_team:
                callbacks.openTeam(match.awayTeamId);
                break;
            case R.id.button_ranking:
                callbacks.openMatchRanking(match.championshipId, match.id);
                break;
            case R.id.button_lineup:
                callbacks.openMatchLineup(match.id);
                break;
            // The only other registered view is button_stats, so this branch opens the statistics.
            default:
                callbacks.openMatchStats(match.id);
        }
    }
}
