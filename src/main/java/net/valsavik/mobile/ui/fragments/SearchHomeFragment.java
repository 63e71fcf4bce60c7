/*
 * Reads a query from a text field and passes it, trimmed, to the host activity's SearchCallbacks,
 * whether the user taps the button or uses the keyboard's editor action.
 */
package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.valsavik.mobile.R;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.callbacks.SearchCallbacks;

/**
 * The search field: a search with a non-empty query shows its results.
 */
public class SearchHomeFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText queryView;

    public static SearchHomeFragment newInstance() {
        return new SearchHomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_home, container, false);
        queryView = (EditText) view.findViewById(R.id.search_query);
        queryView.setOnEditorActionListener(this);
        view.findViewById(R.id.search_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String query = queryView.getText().toString().trim();
        // A query made only of spaces trims to empty and is dropped without opening results.
        if (!query.isEmpty()) {
            ((SearchCallbacks) getActivity()).showSearchResults(query);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every editor action runs the search, whatever its actionId, and returning true marks the
        // event consumed.
        onClick(v);
        return true;
    }
}
