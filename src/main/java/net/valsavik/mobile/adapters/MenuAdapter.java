/*
 * Feeds the drawer's list from a list of MenuEntry held by reference. getView inflates or reuses a
 * row and fills in its icon and title, and getPositionForTitle lets a caller find the row for a
 * section by its name.
 */
package net.valsavik.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapter.model.MenuEntry;

/**
 * Rows of the drawer menu: icon and title; an entry's row id is the entry's id.
 */
public class MenuAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<MenuEntry> entries;

    public MenuAdapter(LayoutInflater inflater, ArrayList<MenuEntry> entries, Context context) {
        this.inflater = inflater;
        this.entries = entries;
    }

    /** The position of the entry with this title (case ignored), or -1 when none has it. */
    public int getPositionForTitle(String title) {
        // This is a linear scan, so the first match wins when titles repeat. Rows with a null
        // title are skipped, and a null argument matches nothing, giving -1.
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).title != null && entries.get(i).title.equalsIgnoreCase(title)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public MenuEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return entries.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled row is reused when the list hands one over. The layout must hold the
        // menu_icon and menu_title views that the next lines cast.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_menu, parent, false);
        MenuEntry entry = entries.get(position);
        ((ImageView) view.findViewById(R.id.menu_icon)).setImageResource(entry.icon);
        ((TextView) view.findViewById(R.id.menu_title)).setText(entry.title);
        return view;
    }
}
