/*
 * Builds one tab of a player's screen from the stored Player chosen by the "playerId" argument.
 * The news tab lists article titles, and the other tabs flatten one of the player's JSON text
 * fields into rows with jsonRows. Only the news tab fills newsIds, so clicks on the other tabs
 * open nothing. jsonRows is static and package-visible, and TeamTabFragment reuses it.
 */
package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;

import net.valsavik.mobile.R;
import net.valsavik.mobile.data.Article;
import net.valsavik.mobile.data.Player;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.callbacks.PlayerDetailsListener;

/**
 * A tab of the player screen: 0 the player's news, 1 infos, 2 stats, 3 transfers.
 */
public class PlayerTabFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Article ids in row order, filled only for tab 0; onItemClick ignores positions beyond its
     * size.
     */
    private final ArrayList<Long> newsIds = new ArrayList<>();

    public static PlayerTabFragment newInstance(int type, long playerId, ArrayList<Long> newsIds) {
        PlayerTabFragment fragment = new PlayerTabFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putLong("playerId", playerId);
        args.putSerializable("newsIds", newsIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Player player = Player.findById(getActivity(), getArguments().getLong("playerId"));
        int type = getArguments().getInt("type");
        ArrayList<String> rows = new ArrayList<>();
        if (type == 0) {
            // A list passed in by the caller takes precedence over the player's own articleIds.
            ArrayList<Long> ids = (ArrayList<Long>) getArguments().getSerializable("newsIds");
            for (Article article : Article.findByIds(getActivity(), ids != null ? ids : player.articleIds)) {
                newsIds.add(article.id);
                rows.add(article.title);
            }
        } else {
            // 1 picks infos, 2 picks stats, and any other value picks transfers.
            rows = jsonRows(type == 1 ? player.infos : type == 2 ? player.stats : player.transfers);
        }
        View view = inflateList(inflater, container, "", rows);
        // These tabs pass an empty title, so the list layout's title view is hidden.
        view.findViewById(R.id.list_title).setVisibility(View.GONE);
        ((ListView) view.findViewById(R.id.list)).setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // On the non-news tabs newsIds is empty, so this test fails for every row and nothing
        // opens.
        if (position < newsIds.size()) {
            ((PlayerDetailsListener) getActivity()).openNewsList(newsIds.get(position), newsIds);
        }
    }

    /** The backend's JSON text as plain rows: "label : value" for an object, one row an item for an array. */
    static ArrayList<String> jsonRows(String json) {
        ArrayList<String> rows = new ArrayList<>();
        // A null text yields an empty list, which gives an empty tab.
        if (json == null) {
            return rows;
        }
        try {
            // nextValue parses the first JSON value; an object gives one row per key in the
            // iterator's order, e.g. {"age":21,"club":"X"} gives "age : 21" and "club : X".
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    rows.add(key + " : " + object.get(key));
                }
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    // Each array item is flattened recursively and its rows are joined with ", ",
                    // e.g. [[1,2],{"a":1}] gives "1, 2" and "a : 1".
                    rows.add(TextUtils.join(", ", jsonRows(array.get(i).toString())));
                }
            } else {
                // A bare scalar such as a number or a boolean gives a single row.
                rows.add(String.valueOf(value));
            }
        } catch (JSONException e) {
            // Text that cannot be parsed is shown as is, as one row.
            rows.add(json);
        }
        return rows;
    }
}
