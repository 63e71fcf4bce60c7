/*
 * Shows one extra panel for a match, chosen by the view extra: 0 gives a live ranking for the
 * championship, 1 the lineups, and any other value the team stats built from the stored match. The
 * title text is set for each panel, and the close button and the up item both finish the activity.
 */
package net.valsavik.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.valsavik.mobile.R;
import net.valsavik.mobile.data.MatchStore;
import net.valsavik.mobile.ui.base.BaseActivity;
import net.valsavik.mobile.ui.fragments.LineupFragment;
import net.valsavik.mobile.ui.fragments.LiveRankingFragment;
import net.valsavik.mobile.ui.fragments.MatchStatsFragment;

public class MatchExtraDetailsActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;

	private ImageButton closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_extra_details);

		closeButton = (ImageButton) findViewById(R.id.action_close);
		titleView = (TextView) findViewById(R.id.title_fragment);
		// The activity is its own click listener, and onClick finishes whichever view was clicked.
		closeButton.setOnClickListener(this);

		int view;
		long matchId;
		long championshipId;
		FragmentTransaction ft;

		// Fragments are added only on a fresh start; after re-creation the activity relies on the
		// fragment manager's restore.
		if (savedInstanceState == null) { 
			view = getIntent().getIntExtra("net.valsavik.mobile.EXTRA_VIEW", 0);
			matchId = getIntent().getLongExtra("net.valsavik.mobile.EXTRA_MATCH_ID", 0);
			championshipId = getIntent().getLongExtra("net.valsavik.mobile.EXTRA_CHAMPIONSHIP_ID", 0);

			// A missing view extra defaults to 0, so the ranking panel is shown.
			if (view == 0) {// RANKING fragment
				titleView.setText(getString(R.string.direct_ranking));
				ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.container, LiveRankingFragment.newInstance(championshipId,
						"live_ranking", matchId));
				ft.commit();

			} else if (view == 1) {// LINEUP fragment
				titleView.setText(getString(R.string.compositions));
				ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.container, LineupFragment.newInstance(matchId));
				ft.commit();

			} else{//STATS fragment
				// The stats title and team codes come from the stored match; for example, teams
				// named A and B give the title A - B.
				MatchStore match = MatchStore.findById(this, matchId);
				titleView.setText(match.homeTeamName + " - " + match.awayTeamName);
				ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.container, MatchStatsFragment.newInstance(match.homeTeamCode, match.getAwayTeamCode()));
				ft.commit();
			}
		}
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
