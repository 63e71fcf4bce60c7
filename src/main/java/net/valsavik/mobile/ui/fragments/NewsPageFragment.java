/*
 * Shows one stored article, looked up by the id kept in the fragment's arguments, and hands every
 * move elsewhere (comments, team page, player page) to the host activity through
 * NewsDetailsListener. The view is filled once, in onCreateView; when no article matches the id,
 * the inflated layout is returned with nothing filled in. A view is recorded from two lifecycle
 * callbacks, setUserVisibleHint and onResume, so the page is counted whether it becomes visible
 * before or after it is resumed.
 */
package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.text.DateFormat;
import java.util.Date;

import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.data.Article;
import net.valsavik.mobile.data.ConsultationRecord;
import net.valsavik.mobile.data.Player;
import net.valsavik.mobile.data.Team;
import net.valsavik.mobile.data.types.ConsultationType;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.callbacks.NewsDetailsListener;

/**
 * An article's page: title, date, image, HTML body, its comments and its teams and players.
 * Each article shown to the reader is recorded once (CONSULTED_SINGLE_NEWS), which the tips count.
 */
public class NewsPageFragment extends BaseFragment {

    /**
     * The id travels in the arguments bundle so it survives the system recreating the fragment;
     * every later read uses the same "articleId" key.
     */
    public static NewsPageFragment newInstance(long articleId) {
        NewsPageFragment fragment = new NewsPageFragment();
        Bundle args = new Bundle();
        args.putLong("articleId", articleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_page, container, false);
        final Article article = Article.findById(getActivity(), getArguments().getLong("articleId"));
        if (article != null) {
            // The host activity must implement NewsDetailsListener, or this cast throws
            // ClassCastException.
            final NewsDetailsListener listener = (NewsDetailsListener) getActivity();
            ((TextView) view.findViewById(R.id.news_title)).setText(article.title);
            ((TextView) view.findViewById(R.id.news_date)).setText(DateFormat.getDateTimeInstance(
                    DateFormat.SHORT, DateFormat.SHORT).format(new Date(article.publishedAt)));
            ((NetworkImageView) view.findViewById(R.id.news_image)).setImageUrl(article.imageUrl,
                    AppUtils.getImageLoader(getActivity()));
            ((WebView) view.findViewById(R.id.news_body)).loadDataWithBaseURL(null, article.body, "text/html", "utf-8", null);
            // The comments screen receives both the article's url and its id as a string.
            view.findViewById(R.id.news_comments).setOnClickListener(
                    v -> listener.showComments(article.url, String.valueOf(article.articleId)));
            ViewGroup links = (ViewGroup) view.findViewById(R.id.news_links);
            // Every linked team gets a button, even one missing from the local store; that button
            // is labelled from the news_team string with the raw id.
            for (final long teamId : article.teamIds) {
                Team team = Team.findById(getActivity(), teamId);
                addLink(links, team != null ? team.name : getString(R.string.news_team, teamId),
                        v -> listener.openTeamDetails(teamId));
            }
            for (final long playerId : article.playerIds) {
                Player player = Player.findById(getActivity(), playerId);
                addLink(links, player != null ? player.name : getString(R.string.news_player, playerId),
                        v -> listener.openPlayerDetails(playerId));
            }
        }
        return view;
    }

    private void addLink(ViewGroup links, String text, View.OnClickListener onClick) {
        Button button = new Button(links.getContext());
        button.setText(text);
        button.setOnClickListener(onClick);
        links.addView(button);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isResumed keeps a hint that arrives before resumption from recording; onResume records
        // that case instead.
        if (isVisibleToUser && isResumed()) {
            recordConsultation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with setUserVisibleHint: a page that is already visible when it resumes is
        // recorded here.
        if (getUserVisibleHint()) {
            recordConsultation();
        }
    }

    /** One record an article, whichever way the reader came to it. */
    private void recordConsultation() {
        // Checking before inserting keeps at most one record of this type per article, so coming
        // back to the page adds nothing; the record is stored with the current time and a count of
        // 1.
        long id = getArguments().getLong("articleId");
        if (ConsultationRecord.find(getActivity(), id, ConsultationType.CONSULTED_SINGLE_NEWS) == null) {
            new ConsultationRecord(id, System.currentTimeMillis(), 1, ConsultationType.CONSULTED_SINGLE_NEWS)
                    .insert(getActivity());
        }
    }
}
