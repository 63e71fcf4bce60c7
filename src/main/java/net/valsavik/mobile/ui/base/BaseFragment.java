/*
 * Gives fragments one helper that inflates the list layout, sets its title and fills its ListView
 * with one plain text row for each string; a subclass calls it from onCreateView and returns the
 * view.
 */
package net.valsavik.mobile.ui.base;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.valsavik.mobile.R;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment {

    /** The plain list screen (fragment_list): a title over one row a line. */
    protected View inflateList(LayoutInflater inflater, ViewGroup container, CharSequence title, List<String> rows) {
        // Inflated with attachToRoot false, so container only supplies layout params and the
        // fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ((TextView) view.findViewById(R.id.list_title)).setText(title);
        ((ListView) view.findViewById(R.id.list)).setAdapter(
                new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, rows));
        return view;
    }
}
