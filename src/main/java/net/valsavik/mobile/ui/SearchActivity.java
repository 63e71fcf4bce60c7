/*
 * Runs the search screen: it opens on a home fragment with the action bar hidden, and shows a
 * results fragment with a titled bar once a query comes in. Fragments reach it through
 * SearchCallbacks, both to store and read the id lists and counts found by the search and to open
 * a player, team or championship detail screen. The results fragment is put on the back stack, so
 * up and back both pop it and hide the bar again, returning to the home fragment.
 */
package net.valsavik.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.ui.base.BaseActivity;
import net.valsavik.mobile.ui.callbacks.SearchCallbacks;
import net.valsavik.mobile.ui.fragments.SearchHomeFragment;
import net.valsavik.mobile.ui.fragments.SearchResultsFragment;

public class SearchActivity extends BaseActivity implements SearchCallbacks {
    private Toolbar mToolbar;
    /**
     * These lists are shared between fragments through the SearchCallbacks getters and setters;
     * each stays null until its setter is called.
     */
    private ArrayList<Long> playerIds, teamIds, championshipIds;

    /**
     * These counts default to 0 until a fragment sets them.
     */
    private int playerCount, teamCount, championshipCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_action_bar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The bar is styled transparent with no title and then hidden, so the home fragment shows
        // without an action bar.
        AppUtils.setupActionBar(this, null, getResources().getColor(android.R.color.transparent), false);
        getSupportActionBar().hide();

        // Uses replace without the back stack, so the home fragment is the base entry and back
        // from it leaves the activity.
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        tr.replace(R.id.container, SearchHomeFragment.newInstance());
        tr.commit();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public final void showSearchResults(final String pSearch) {
        getSupportActionBar().show();
        // The title is the search menu label, a colon and the query; a query "lyon" gives
        // "<label>: lyon".
        AppUtils.setupActionBar(this, getResources().getString(R.string.menu_item_search) + ": " + pSearch, getResources().getColor(R.color.main_primary), false);

        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        tr.replace(R.id.container, SearchResultsFragment.newInstance(pSearch));
        // Putting the results on the back stack lets back and up return to the home fragment
        // instead of closing the activity.
        tr.addToBackStack("search_extra");
        tr.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up pops the results when they are on the stack and hides the bar, because the home
        // fragment has none; with an empty stack it finishes the activity.
        if (id == android.R.id.home) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                getSupportActionBar().hide();
            } else {
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hidden after the default back handling because popping the results returns to the home
        // fragment, which is shown without a bar.
        getSupportActionBar().hide();
    }

    @Override
    public final void openPlayerDetails(long pPlayerId) {
        Log.d("playerId", String.valueOf(pPlayerId));

        Intent oPlayerDetailsActivityIntent = new Intent(this, PlayerDetailsActivity.class);
        // The id goes to the detail activity under this extra key; the team and championship
        // openers follow the same pattern with their own keys.
        oPlayerDetailsActivityIntent.putExtra("net.valsavik.mobile.EXTRA_PLAYER_ID", pPlayerId);
        startActivity(oPlayerDetailsActivityIntent);
    }

    @Override
    public final ArrayList<Long> getPlayerIds() {
        return playerIds;
    }

    @Override
    public final ArrayList<Long> getChampionshipIds() {
        return championshipIds;
    }

    @Override
    public final ArrayList<Long> getTeamIds() {
        return teamIds;
    }

    @Override
    public final void setPlayerIds(final ArrayList<Long> pIds) {
        // The setters keep the list reference they are given, so later changes the caller makes to
        // that list are seen by the getters.
        playerIds = pIds;
    }

    @Override
    public final void setTeamIds(final ArrayList<Long> pIds) {
        teamIds = pIds;
    }

    @Override
    public final void setChampionshipIds(final ArrayList<Long> pIds) {
        championshipIds = pIds;
    }

    @Override
    public final int getPlayerCount() {
        return playerCount;
    }

    @Override
    public final int getTeamCount() {
        return teamCount;
    }

    @Override
    public final int getChampionshipCount() {
        return championshipCount;
    }

    @Override
    public final void setPlayerCount(final int pCount) {
        playerCount = pCount;
    }

    @Override
    public final void setTeamCount(final int pCount) {
        teamCount = pCount;
    }

    @Override
    public final void setChampionshipCount(final int pCount) {
        championshipCount = pCount;
    }

    @Override
    public final void openTeamDetails(long pTeamId) {
        Intent oTeamDetailsActivityIntent = new Intent(this, TeamDetailsActivity.class);
        oTeamDetailsActivityIntent.putExtra("net.valsavik.mobile.EXTRA_TEAM_ID", pTeamId);
        startActivity(oTeamDetailsActivityIntent);
    }

    @Override
    public final void openChampionshipDetails(long pChampionshipId) {
        Intent oChampionshipDetailsActivityIntent = new Intent(this, ChampionshipInfosActivity.class);
        oChampionshipDetailsActivityIntent.putExtra("net.valsavik.mobile.EXTRA_CHAMPIONSHIP_ID", pChampionshipId);
        startActivity(oChampionshipDetailsActivityIntent);
    }
}
