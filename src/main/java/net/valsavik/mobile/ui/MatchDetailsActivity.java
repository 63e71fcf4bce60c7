/*
 * Shows one match's details in a single fragment when opened with a positive match id extra;
 * otherwise the activity finishes at once. On first creation it loads the stored match, asks the
 * network loader for fresh match data and keeps consultation counters that decide when to open the
 * push tip screen once. The MatchCallbacks methods open team and extra-detail screens, passing a
 * view code that selects ranking, lineup or stats, and report screen views to two analytics
 * services.
 */
package net.valsavik.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.example.wysistat.Wysistat;

import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.network.AppConfigLoader;
import net.valsavik.mobile.data.ConsultationRecord;
import net.valsavik.mobile.data.MatchStore;
import net.valsavik.mobile.data.types.ConsultationType;
import net.valsavik.mobile.ui.base.BaseActivity;
import net.valsavik.mobile.ui.callbacks.MatchCallbacks;
import net.valsavik.mobile.ui.fragments.MatchDetailsFragment;

/**
 * Match details activity
 */
public class MatchDetailsActivity extends BaseActivity implements MatchCallbacks {

	private long matchId;

	private Toolbar toolbar;

	public Tracker tracker;

	private MatchStore matchData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_details);

		/* Toolbar set up */
		toolbar = (Toolbar) findViewById(R.id.toolbar_action_bar);
		toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		tracker = AppUtils.getTracker(getApplicationContext());

		// Setup runs only on a fresh start; after re-creation the fragment manager restores the
		// shown fragment and matchId keeps its default of 0.
		if (savedInstanceState == null) {// first time Activity is created

			matchId = getIntent().getLongExtra("net.valsavik.mobile.EXTRA_MATCH_ID", 0);

			if (matchId > 0){

				// match data
				matchData = MatchStore.findById(MatchDetailsActivity.this, matchId);

				AppConfigLoader.requestMatch(MatchDetailsActivity.this, matchId);
				// Count the consultations of single matches to show the push tip once
				{
					// The fixed id 1 keys the single activity-wide record whose count tells
					// whether the tip was already shown.
					long activityRecordId = 1L;
					ConsultationRecord record = ConsultationRecord.find(
							MatchDetailsActivity.this, activityRecordId,
							ConsultationType.CONSULTED_MATCH_DETAILS_ACTIVITY);
					if (record == null) {
						record = new ConsultationRecord(activityRecordId, System.currentTimeMillis(), 0,
								ConsultationType.CONSULTED_MATCH_DETAILS_ACTIVITY);
						record.insert(MatchDetailsActivity.this);
					}
					// Per-match counting runs only while the tip has not been shown. The count
					// starts at 1 on the first view of a match and grows on each later view,
					// capped at 10.
					if (record.count == 0) {
						ConsultationRecord recordMD = ConsultationRecord.find(
								MatchDetailsActivity.this, matchId,
								ConsultationType.CONSULTED_SINGLE_MATCH);
						if (recordMD == null) {
							recordMD = new ConsultationRecord(matchId, System.currentTimeMillis(), 1,
									ConsultationType.CONSULTED_SINGLE_MATCH);
							recordMD.insert(MatchDetailsActivity.this);
						} else if (recordMD.count < 10) {
							recordMD.count++;
							recordMD.timestamp = System.currentTimeMillis();
							recordMD.update(MatchDetailsActivity.this);
						}

						// The tip opens when one match reaches its second view. The first visit
						// inserts count 1 and the second raises it to 2, and the global count then
						// goes from 0 to 1, so no later visit gets this far.
						if (recordMD.count == 2) {
							record.count++;
							record.update(MatchDetailsActivity.this);

							Intent i = new Intent(MatchDetailsActivity.this, TipsActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							i.putExtra("net.valsavik.mobile.EXTRA_TIPS_TYPE",
									getResources().getString(R.string.tips_use_push_match));
							startActivity(i);
						}
					}

				}

				// The fragment is committed even when the tip activity was just started, so the
				// match screen sits beneath the tip.
				showMatchFragment(matchId);

			} else {
				finish();
			}
		}
	}

    /** Google Analytics */
    private void trackScreen(String name) {
        // Sets &cd to the screen name before sending the hit, using the tracker assigned in
        // onCreate.
        tracker.set("&cd", name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // tracking analytics
        Wysistat wt = new Wysistat(this, getString(R.string.wysistat_id));
        wt.setPage(name);
        wt.send();
        Log.d("analytics", name);
    }
	
	@Override
	public final void showMatchFragment(long matchId) {

		Log.d("match id", String.valueOf(matchId));
		trackScreen("Match");

		/** Show Fragment transaction */
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.container, MatchDetailsFragment.newInstance(matchId));
		ft.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			// showMatchFragment adds nothing to the back stack, so only entries pushed elsewhere
			// are popped before up finishes the activity.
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
	public final void openTeam(long teamId) {
		Intent i = new Intent(this, TeamDetailsActivity.class);
		i.putExtra("net.valsavik.mobile.EXTRA_TEAM_ID", teamId);
		startActivity(i);
	}

	@Override
	public final void openMatchRanking(long champId, long currentMatchId) {
		trackScreen("Match - classement");
		Intent i = new Intent(this, MatchExtraDetailsActivity.class);
		// Only the ranking view also gets the championship id; lineup and stats send just the
		// match id, so the receiver reads 0 for the championship.
		i.putExtra("net.valsavik.mobile.EXTRA_CHAMPIONSHIP_ID", champId);
		i.putExtra("net.valsavik.mobile.EXTRA_MATCH_ID", currentMatchId);
		// The view codes read by MatchExtraDetailsActivity are 0 for ranking, 1 for lineup and 2
		// for stats.
		i.putExtra("net.valsavik.mobile.EXTRA_VIEW", 0);
		startActivity(i);
	}

	@Override
	public final void openMatchLineup(long currentMatchId) {
		trackScreen("Match - composition");
		Intent i = new Intent(this, MatchExtraDetailsActivity.class);
		i.putExtra("net.valsavik.mobile.EXTRA_MATCH_ID", currentMatchId);
		i.putExtra("net.valsavik.mobile.EXTRA_VIEW", 1);
		startActivity(i);
	}

	@Override
	public final void openMatchStats(long currentMatchId) {
		Intent i = new Intent(this, MatchExtraDetailsActivity.class);
		i.putExtra("net.valsavik.mobile.EXTRA_MATCH_ID", currentMatchId);
		i.putExtra("net.valsavik.mobile.EXTRA_VIEW", 2);
		startActivity(i);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}
}
