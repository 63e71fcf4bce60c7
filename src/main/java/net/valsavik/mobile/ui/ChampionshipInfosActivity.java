/*
 * Hosts the championship screens in one container. The launch intent picks the first fragment: a
 * championship's details, a results screen or the championship list. The ChampionshipCallbacks
 * methods then swap fragments in place, pushing them on the back stack unless they are the start
 * screen. The up item pops that stack before finishing, and screen views go to two analytics
 * services through trackScreen. Broadcasts for championship content update the round id that
 * getRoundId returns.
 */
package net.valsavik.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.example.wysistat.Wysistat;

import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.data.Championship;
import net.valsavik.mobile.ui.base.BaseActivity;
import net.valsavik.mobile.ui.callbacks.ChampionshipCallbacks;
import net.valsavik.mobile.ui.fragments.ResultsFragment;
import net.valsavik.mobile.ui.fragments.ChampionshipListFragment;
import net.valsavik.mobile.ui.fragments.ChampionshipInfosFragment;

/**
 * Championship details activity
 */
public class ChampionshipInfosActivity extends BaseActivity implements ChampionshipCallbacks {

	/* Toolbar */
	private Toolbar toolbar;

	private Tracker tracker;
	private long roundId;
	private Championship roundContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_championship_infos);

		/* Toolbar set up */
		toolbar = (Toolbar) findViewById(R.id.toolbar_action_bar);
		toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// google analytics
		tracker = AppUtils.getTracker(ChampionshipInfosActivity.this);

		// An id of 0 means no championship was given, and the success extra then chooses between
		// the results screen and the full list.
		long championshipId = getIntent().getLongExtra("net.valsavik.mobile.EXTRA_CHAMPIONSHIP_ID", 0);
		if (championshipId == 0) {
			if (getIntent().getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false)) {
				// Show the results screen
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.container, ResultsFragment.newInstance(false));
				ft.commit();
			} else {
				// No championship id, open championship list
				showChampionshipList(true);
			}
		} else {
			// Passing true keeps the first fragment off the back stack, so the up item finishes
			// the activity instead of leaving an empty container.
			showChampionshipInfos(championshipId, true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			// Up goes back one fragment while entries remain. For example, list then details
			// leaves one entry, so the first press returns to the list and the second finishes.
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
			} else {
				finish();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/** Google Analytics */
	public final void trackScreen(String name) {
		// Re-fetches the tracker if it is still null before sending the hit.
		if (tracker == null) {
			tracker = AppUtils.getTracker(ChampionshipInfosActivity.this);
		}
		// The screen name is set on the tracker as the &cd field before the screen view hit is
		// built and sent, so later hits from this tracker carry it too.
		tracker.set("&cd", name);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		// tracking analytics
		Wysistat wt = new Wysistat(this, getString(R.string.wysistat_id));
		wt.setPage(name);
		wt.send();
		Log.d("analytics", name);
	}

	@Override
	public final void showChampionshipList(boolean startScreen) {
		trackScreen("Résultats et classements - Toutes les compétitions");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.container, ChampionshipListFragment.newInstance());
		// Non-start screens are pushed under a named entry so the up item or back key can return
		// to the previous fragment.
		if (!startScreen) {
			ft.addToBackStack("championship_list");
		}
		ft.commit();
	}

	@Override
	public final void showChampionshipInfos(long championshipId, boolean startScreen) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.container, ChampionshipInfosFragment.newInstance(championshipId));
		if (!startScreen) {
			ft.addToBackStack("championship_infos");
		}
		ft.commit();
	}

	@Override
	public final void openMatch(long matchId) {
		trackScreen("Match");
		Intent intent = new Intent(this, MatchDetailsActivity.class);
		intent.putExtra("net.valsavik.mobile.EXTRA_MATCH_ID", matchId);
		startActivity(intent);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String message = intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
		boolean success = intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);

		if ("net.valsavik.mobile.GET_CHAMPIONSHIP_CONTENT".equals(action)) {
			if (success) {
				try {
					// A missing round id extra yields -1.
					roundId = intent.getLongExtra("net.valsavik.mobile.EXTRA_ROUND_ID", -1);
					roundContent = Championship.load(context, roundContent.id);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (message != null) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		} else {
			// Any other action goes to the base class handling.
			super.onReceive(context, intent);
		}
	}

	@Override
	public final long getRoundId() {
		return roundId;
	}
}
