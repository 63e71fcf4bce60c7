/*
 * Runs the myFM setup screens in one container: a first-time launch starts on the club add home
 * screen, and any other launch starts on the push settings screen. The MyFmConfigCallbacks methods
 * then move through club home, the competition list and the team list, pushing each on the back
 * stack and reporting every screen to two analytics services. The up item walks back through that
 * stack before finishing. selectedClubs is a public map from club id to a selected flag.
 */
package net.valsavik.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.example.wysistat.Wysistat;

import java.util.HashMap;

import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.ui.base.BaseActivity;
import net.valsavik.mobile.ui.callbacks.MyFmConfigCallbacks;
import net.valsavik.mobile.ui.fragments.ClubAddHomeFragment;
import net.valsavik.mobile.ui.fragments.CompetitionListFragment;
import net.valsavik.mobile.ui.fragments.TeamListFragment;
import net.valsavik.mobile.ui.fragments.PushConfigFragment;

/**
 * myFM config activity
 */
public class MyFmConfigActivity extends BaseActivity implements MyFmConfigCallbacks {

	/*
	 * Clubs selection keys: club ID
	 * values: true/false
	 */
	public HashMap<Long, Boolean> selectedClubs;

	/* Toolbar */
	private Toolbar toolbar;

	private int pagerHomePosition;

	public Tracker tracker;
	private Wysistat wysistatTracker;

	/**
	 * Set from the first_time_my_fm extra; it decides both the start screen and whether club home
	 * joins the back stack.
	 */
	boolean firstTime = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfm_config);

		/* Toolbar set up */
		toolbar = (Toolbar) findViewById(R.id.toolbar_action_bar);
		toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		/* Main member clubs list */
		selectedClubs = new HashMap<Long, Boolean>();

		pagerHomePosition = getIntent().getIntExtra("pager_home_position", 0);
		firstTime = getIntent().getBooleanExtra("first_time_my_fm", false);

		// The tracker and Wysistat client are created once here and reused by every show method,
		// so those methods need onCreate to have run first.
		tracker = AppUtils.getTracker(getApplicationContext());
		wysistatTracker = new Wysistat(MyFmConfigActivity.this,
				getString(R.string.wysistat_id));

		// Nothing is rebuilt after re-creation, which also skips the initial analytics hits.
		if (savedInstanceState != null) {
			// Re-created: the fragment manager has restored the screen shown and its back stack.
		} else if (firstTime) {
			showClubAddHome();
		} else {

			wysistatTracker.setPage("Mon FM - config pushs");
			wysistatTracker.send();

			tracker.set("&cd", "Mon FM - config pushs");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.container, PushConfigFragment.newInstance());
			ft.commit();
		}
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();

		if (id == android.R.id.home) {

			// Pops one screen while entries remain and finishes only at the root.
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
			} else {
				finish();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void showClubAddHome() {

		tracker.set("&cd", "Mon FM - ajout club - Home");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		wysistatTracker.setPage("Mon FM - ajout club - Home");
		wysistatTracker.send();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.container, ClubAddHomeFragment.newInstance());
		// On a first-time launch club home is the root screen, so it stays off the back stack and
		// up from it finishes the activity; otherwise it is pushed over push settings.
		if (!firstTime) {
			ft.addToBackStack("notification_list");
		}
		ft.commit();
	}

	@Override
	public final void showAllCompetitions() {
		wysistatTracker.setPage("Mon FM - ajout club - Toutes les compétitions");
		wysistatTracker.send();

		tracker.set("&cd", "Mon FM - ajout club - Toutes les compétitions");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.container, CompetitionListFragment.newInstance());
		// Both lists are always pushed, so up walks back through team list, competition list and
		// club home in turn. For example, home, then competitions, then teams leaves two entries
		// on a first-time launch and three otherwise.
		ft.addToBackStack("selection_list");
		ft.commit();
	}

	@Override
	public final void showClubTeams(long championshipId) {
		wysistatTracker.setPage("Mon FM - ajout club - Liste équipes");
		wysistatTracker.send();

		tracker.set("&cd", "Mon FM - ajout club - Liste équipes");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.container, TeamListFragment.newInstance(championshipId));
		ft.addToBackStack("clubs");
		ft.commit();
	}
}
