/*
 * Builds one tab of a team's screen from the stored Team chosen by "teamId". The tab shows news
 * titles, the infos JSON flattened by PlayerTabFragment.jsonRows, the squad's player names, or the
 * scores of the matches whose ids the host activity holds. ids follows the rows, so a click can
 * open the matching article, player or match through TeamListener.
 */
package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.data.Article;
import net.valsavik.mobile.data.MatchStore;
import net.valsavik.mobile.data.Player;
import net.valsavik.mobile.data.Team;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.listeners.TeamListener;

/**
 * A tab of the team screen: 0 news, 1 infos, 2 squad, 4 results (the ranking tab is a
 * LiveRankingFragment).
 */
public class TeamTabFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /** The ids of the rows: articles, players or matches, after the type. */
    private final ArrayList<Long> ids = new ArrayList<>();

    public static TeamTabFragment newInstance(int type, long teamId, ArrayList<Long> articleIds) {
        TeamTabFragment fragment = new TeamTabFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putLong("teamId", teamId);
        args.putSerializable("articleIds", articleIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Team team = Team.findById(getActivity(), getArguments().getLong("teamId"));
        int type = getArguments().getInt("type");
        ArrayList<String> rows = new ArrayList<>();
        if (type == 0) {
            // A list passed in by the caller takes precedence over the team's own articleIds.
            ArrayList<Long> articleIds = (ArrayList<Long>) getArguments().getSerializable("articleIds");
            for (Article article : Article.findByIds(getActivity(), articleIds != null ? articleIds : team.articleIds)) {
                ids.add(article.id);
                rows.add(article.title);
            }
        } else if (type == 1) {
            rows = PlayerTabFragment.jsonRows(team.infos);
        } else if (type == 2) {
            for (Player player : Player.findByIds(getActivity(), team.playerIds)) {
                ids.add(player.id);
                rows.add(player.name);
            }
        } else {
            ArrayList<Long> matchIds = new ArrayList<>();
            // Match ids come from the host activity's map, with every value list merged in the
            // map's iteration order.
            for (ArrayList<Long> results : ((TeamListener) getActivity()).getResultIds().values()) {
                matchIds.addAll(results);
            }
            for (MatchStore match : MatchStore.findByIds(getActivity(), matchIds)) {
                ids.add(match.id);
                // A row reads, for example, "Home  2 - 1  Away", with two spaces around the score.
                rows.add(match.homeTeamName + "  " + match.homeScore + " - " + match.awayScore + "  " + match.awayTeamName);
            }
        }
        View view = inflateList(inflater, container, "", rows);
        view.findViewById(R.id.list_title).setVisibility(View.GONE);
        ((ListView) view.findViewById(R.id.list)).setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TeamListener listener = (TeamListener) getActivity();
        int type = getArguments().getInt("type");
        // Rows that have no id, such as those on the infos tab, are ignored.
        if (position >= ids.size()) {
            return;
        }
        // Only types 0, 2 and 4 open anything; the news case also passes the whole id list along.
        if (type == 0) {
            listener.openNewsDetails(ids.get(position), ids);
        } else if (type == 2) {
            listener.openPlayerDetails(ids.get(position));
        } else if (type == 4) {
            listener.openMatchDetails(ids.get(position));
        }
    }
}
