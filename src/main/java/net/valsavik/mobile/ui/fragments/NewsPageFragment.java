package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.valsavik.mobile.R;
import net.valsavik.mobile.data.Article;
import net.valsavik.mobile.ui.base.BaseFragment;

/**
 * An article's page: its title and body.
 */
public class NewsPageFragment extends BaseFragment {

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
        Article article = Article.findById(getActivity(), getArguments().getLong("articleId"));
        if (article != null) {
            ((TextView) view.findViewById(R.id.news_title)).setText(article.title);
            ((TextView) view.findViewById(R.id.news_body)).setText(article.body);
        }
        return view;
    }
}
