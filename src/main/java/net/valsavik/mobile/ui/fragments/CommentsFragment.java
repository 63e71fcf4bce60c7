/*
 * Loads the url argument into a JavaScript-enabled WebView. While resumed, it sets itself as the
 * tag of the window's decor view so the activity can route back presses to handleBackPress. Links
 * open inside the view because a plain WebViewClient is set.
 */
package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.valsavik.mobile.R;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.customs.BackPressHandler;

/**
 * An article's comments page in a WebView. While shown, it takes the back press: back goes
 * through the page's history, then closes the comments.
 */
public class CommentsFragment extends BaseFragment implements BackPressHandler {

    private WebView webView;

    public static CommentsFragment newInstance(String url, String contentAreaId) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("content_area_id", contentAreaId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = (WebView) inflater.inflate(R.layout.fragment_comments, container, false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume and cleared in onPause, so the tag points at this fragment only while it
        // is in front; a paused fragment is no longer reachable through it.
        getActivity().getWindow().getDecorView().setTag(this);
    }

    @Override
    public void onPause() {
        getActivity().getWindow().getDecorView().setTag(null);
        super.onPause();
    }

    @Override
    public void handleBackPress() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // With no page history left, popping the back stack removes this fragment.
            getFragmentManager().popBackStack();
        }
    }
}
