/*
 * MainActivity hosts the navigation drawer and the fragment container, and handles what the app
 * does when it opens. onCreate wires the drawer to the toolbar, shows the home fragment, and
 * starts loading any push target passed in the launch intent. It then shows at most one of the
 * update prompt, the rate prompt or the live-matches tip, and may ask for location permission. The
 * pending push is held in newsId and newsPushType. onReceive reads these fields when loader
 * broadcasts arrive, opens the matching detail screen once the item is stored locally, and then
 * clears them. Most navigator methods either start a detail activity or replace the fragment in
 * R.id.container, and some first record a screen view with both trackers.
 */
package net.valsavik.mobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.example.wysistat.Wysistat;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.MenuAdapter;
import net.valsavik.mobile.network.AppConfigLoader;
import net.valsavik.mobile.api.HomeContentRequest;
import net.valsavik.mobile.api.listeners.HomeContentListener;
import net.valsavik.mobile.data.Article;
import net.valsavik.mobile.data.MatchStore;
import net.valsavik.mobile.data.Player;
import net.valsavik.mobile.data.Team;
import net.valsavik.mobile.data.VideoItem;
import net.valsavik.mobile.data.ConsultationRecord;
import net.valsavik.mobile.data.types.ConsultationType;
import net.valsavik.mobile.data.types.PushType;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.PreferenceStore;
import net.valsavik.mobile.ui.base.BaseActivity;
import net.valsavik.mobile.ui.dialogs.ExternalLinkDialog;
import net.valsavik.mobile.ui.callbacks.HomeNavigator;
import net.valsavik.mobile.ui.fragments.HelpFragment;
import net.valsavik.mobile.ui.fragments.HomeFragment;
import net.valsavik.mobile.ui.fragments.InfosFragment;
import net.valsavik.mobile.ui.fragments.MenuFragment;
import net.valsavik.mobile.ui.fragments.MenuDrawerToggle;
import net.valsavik.mobile.ui.fragments.ResultsFragment;

/**
 * The overridden navigation methods below come from HomeNavigator. Most of them either start a
 * separate activity or replace the fragment in R.id.container without adding it to the back stack.
 */
public class MainActivity extends BaseActivity
		implements
			HomeNavigator {
	/**
	 * This is the drawer fragment declared in the layout. onCreate writes its drawerLayout and
	 * drawerToggle fields directly, and onCreateOptionsMenu and selectMenuItem read them, so it
	 * must be set before either of those runs.
	 */
	private MenuFragment menuFragment;
	private DrawerLayout drawerLayout;
	private Toolbar toolbar;

	/**
	 * newsId and newsPushType together hold the push target from the launch intent. They stay set
	 * until the item is found locally and opened, and then both are cleared so a later broadcast
	 * cannot open it again.
	 */
	private String newsId;
	private String newsPushType;

	// ANALYTICS
	public Tracker analyticsTracker;
	/**
	 * This tracker and analyticsTracker are assigned only in onCreate. Any navigator method that
	 * records a screen view therefore depends on onCreate having run first.
	 */
	private Wysistat wysistatTracker;
	/**
	 * This flag is set whenever the update or rate dialog is shown. onCreate checks it afterwards
	 * so the location request is not stacked on top of another prompt. onResume resets it.
	 */
	private boolean hasOpenedPopup = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		toolbar = (Toolbar) findViewById(R.id.toolbar_action_bar);
		toolbar.setTitleTextColor(getResources().getColor(
				R.color.toolbar_text_color));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().show();

		menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(
				R.id.navigation_drawer);

		// set up the navigation drawer of the menu fragment
		menuFragment.drawerLayout = drawerLayout;
		DrawerLayout menuDrawerLayout = menuFragment.drawerLayout;
		Drawable shadow = ContextCompat.getDrawable(
				menuDrawerLayout.getContext(), R.drawable.drawer_shadow);
		menuDrawerLayout.setDrawerShadow(shadow, GravityCompat.START);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The toggle links the drawer to the toolbar's home button, which is why home-as-up is
		// enabled on the line before.
		menuFragment.drawerToggle = new MenuDrawerToggle(menuFragment,
				menuFragment.getActivity(), menuFragment.drawerLayout, toolbar);
		// syncState is posted so that it runs after the drawer has been laid out and any restored
		// state applied. This keeps the toolbar icon matching whether the drawer is open.
		menuFragment.drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				menuFragment.drawerToggle.syncState();
			}
		});
		menuFragment.drawerLayout.setDrawerListener(menuFragment.drawerToggle);

		// Both trackers are created before any navigator call can record a screen view.
		analyticsTracker = AppUtils.getTracker(this);
		wysistatTracker = new Wysistat(this,
				getString(R.string.wysistat_id));

		// On a recreation the fragment manager restores the container's fragment, so home is added
		// only on a fresh start. An extra of 1 selects the myfm item, and any other value,
		// including the default 0 when the extra is missing, selects home.
		if (savedInstanceState == null) {
			int extra = getIntent().getIntExtra("pager_home_position", 0);
			showHome(extra == 1 ? getString(R.string.menu_item_myfm)
					: getString(R.string.menu_item_home));
		}

		newsPushType = this.getIntent().getStringExtra("net.valsavik.mobile.EXTRA_NEWS_PUSH");
		newsId = this.getIntent().getStringExtra("net.valsavik.mobile.EXTRA_NEWS_ID");
		// A relaunch from the recent-apps list delivers the same old intent. Skipping that case
		// stops a push from being opened a second time.
		if (newsId != null && newsPushType != null && (getIntent().getFlags()
				& Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
			if (newsPushType.equalsIgnoreCase(PushType.VIDEO.toString())) {

				// A video push is fetched directly. When the load finishes, onReceive's
				// GET_SINGLE_VIDEO branch is the one that opens it.
				AppConfigLoader.requestVideo(this, newsId);
			} else if (newsPushType.equalsIgnoreCase(PushType.URL.toString())) {

				// For a URL push, newsId holds the link itself, not an id.
				ExternalLinkDialog dialog = ExternalLinkDialog.newInstance(newsId);
				dialog.show(getSupportFragmentManager(), "external_link");
			} else {
				try {

					// only numeric ids are requested
					Integer.parseInt(newsId);
					// The key joins the push type and the id with a dash, for example "news" and
					// "1234" give "news-1234".
					String cacheKey = newsPushType + "-" + newsId;
					Log.d("FM-API_CALLER", "getHomeContentNoCache()");
					// The base URL comes from the api_url preference, or from the resource when no
					// preference is stored. "HomeContent" is appended as it is, so the stored base
					// must already end with a path separator.
					Uri.Builder builder = Uri.parse(
							PreferenceStore.getString(this, "api_url", getString(R.string.api_url)) + "HomeContent").buildUpon();
					builder.appendQueryParameter("auth",
							getResources().getString(R.string.app_auth));
					builder.appendQueryParameter("os", getString(R.string.app_os));
					builder.appendQueryParameter("appid", getString(R.string.app_id));
					builder.appendQueryParameter("appver", AppUtils.getAppVersionName(this));
					builder.appendQueryParameter("cachekey", cacheKey);
					HomeContentRequest request = new HomeContentRequest(
							builder.build().toString(),
							new HomeContentListener(this, 0));
					// The request runs on the app's request queue, and onCreate carries on without
					// waiting for it.
					AppUtils.getRequestQueue(this).add(request);

				} catch (NumberFormatException e) {
					// Clearing newsId makes onReceive's GET_HOME_CONTENT branch ignore this push,
					// so the fallback load only refreshes the home content.
					newsId = null;
					AppConfigLoader.loadHomeContent(this);
				}

			}
		}
		Log.d("FM-HOME", "onCreate MainActivity");

		// An empty stored value means no store version has been recorded yet, so the version check
		// is skipped and only the rate or lives prompt is considered.
		String previousVersionName = PreferenceStore.getString(this,
				"current_appversion_store", "");
		if (!previousVersionName.isEmpty()) {
			String currentVersionName = AppUtils.getAppVersionName(this);
			if (!currentVersionName.equalsIgnoreCase(previousVersionName)) {
				// The parts are compared as numbers, not as text. For example, "2.10" against
				// "2.9" gives minor 10 > 9, so 2.10 counts as newer. Both versions need at least a
				// major and a minor numeric part, and a missing patch counts as 0.
				String[] newParts = currentVersionName.split("\\.");
				String[] oldParts = previousVersionName.split("\\.");
				int newMajor = Integer.parseInt(newParts[0]);
				int oldMajor = Integer.parseInt(oldParts[0]);
				int newMinor = Integer.parseInt(newParts[1]);
				int oldMinor = Integer.parseInt(oldParts[1]);
				int newPatch = newParts.length > 2 ? Integer
						.parseInt(newParts[2]) : 0;
				int oldPatch = oldParts.length > 2 ? Integer
						.parseInt(oldParts[2]) : 0;
				// Example: installed 1.4.2 and stored 1.5.0 have equal majors and minor 4 < 5, so
				// the installed version is older. Installed "3.1" against stored "3.1.0" differ as
				// strings but compare equal here, so they take the rate-prompt path.
				boolean isNewVersionOlder = newMajor < oldMajor
						|| newMajor == oldMajor && (newMinor < oldMinor
						|| newMinor == oldMinor && newPatch < oldPatch);
				if (isNewVersionOlder) {
					// the installed version is older than the stored store version
					long showTimestamp = PreferenceStore.getLong(this,
							"last_popup_show", 0L);
					// A stored 0 means the update prompt has never been shown, so it is shown at
					// once.
					if (showTimestamp == 0) {
						showUpdatePrompt();
					} else {
						long interval = PreferenceStore.getLong(this,
								"current_popup_interval",
								-1L);
						// The default of -1 means no interval is stored, so the prompt is not
						// shown again. For example, with the prompt last shown at T and an
						// interval of 86400000, it returns on the first open after T + 86400000
						// ms.
						if (interval > -1
								&& (showTimestamp + interval < System
										.currentTimeMillis())) {
							showUpdatePrompt();
						} else {
							// Each path shows at most one of the update prompt and the rate or
							// lives prompt, so two dialogs never appear together here.
							showRateOrLivesPrompt();
						}
					}

				} else {
					showRateOrLivesPrompt();
				}
			} else {
				showRateOrLivesPrompt();
			}
		} else {
			showRateOrLivesPrompt();
		}

		boolean hasAskedForLocation = PreferenceStore.getBoolean(this,
				"net.valsavik.mobile.EXTRA_HAS_ASKED_LOCATION", false);
		Log.d("FM-MOBILE", "LOCATION_TAG: hasAskedForLocation = "
				+ hasAskedForLocation);
		// Location flow: each open while the counter is below 5 adds one. With a counter of 0 at
		// first, the sixth open is the first to reach the request. If a dialog was shown on that
		// open, the counter stays at 5 and the request is tried again on the next open.
		if (!hasAskedForLocation) {
			int nbAppOpenDialogNeverLocation = PreferenceStore.getInt(this,
					"net.valsavik.mobile.EXTRA_NB_OPENED_WITHOUT_LOCATION", 0);
			Log.d("FM-MOBILE", "LOCATION_TAG: nbAppOpenedWithoutInstall = "
					+ nbAppOpenDialogNeverLocation);
			if (nbAppOpenDialogNeverLocation >= 5) {
				Log.d("FM-MOBILE", "LOCATION_TAG: mHasOpenedPopup = "
						+ hasOpenedPopup);
				if (!hasOpenedPopup) {
					Log.d("FM-MOBILE", "LOCATION_TAG: openLocationPopup()");
					// The flag is saved before the permission is checked. The request is therefore
					// made at most once, and nothing is requested when the permission was already
					// granted.
					PreferenceStore.putBoolean(this,
							"net.valsavik.mobile.EXTRA_HAS_ASKED_LOCATION", true);
					if (ContextCompat.checkSelfPermission(this,
							android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						// shouldShowRequestPermissionRationale is true when the user has refused
						// the permission before without choosing never to be asked again. In that
						// case an explanation dialog comes first.
						if (ActivityCompat
								.shouldShowRequestPermissionRationale(
										this,
										android.Manifest.permission.ACCESS_FINE_LOCATION)) {
							// Show an explanation to the user *asynchronously*
							// -- don't block
							// this thread waiting for the user's response! After
							// the user
							// sees the explanation, try again to request the
							// permission.

							new AlertDialog.Builder(this)
									.setTitle(R.string.title_location)
									.setMessage(R.string.text_location_permission)
									.setPositiveButton(R.string.button_yes,
											new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										// 3000 is the request code that the permission result is
										// returned with.
										ActivityCompat.requestPermissions(
												MainActivity.this,
												new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION },
												3000);
									}
								}).create().show();
						} else {
							// No explanation needed, we can request the permission.
							ActivityCompat
									.requestPermissions(
											this,
											new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION },
											3000);

						}
					}
				}
			} else {
				PreferenceStore
						.putInt(this,
								"net.valsavik.mobile.EXTRA_NB_OPENED_WITHOUT_LOCATION",
								nbAppOpenDialogNeverLocation + 1);
			}
		}

	}

	/**
	 * The timestamp is saved when the dialog is shown, not when a button is pressed. The interval
	 * check in onCreate therefore counts from the moment the prompt was displayed.
	 */
	private void showUpdatePrompt() {
		hasOpenedPopup = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.message_update)
				.setTitle(R.string.title_update)
				.setIcon(R.mipmap.ic_launcher)
				.setPositiveButton(R.string.button_update,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri
										.parse("market://details?id=" + getPackageName()));
								startActivity(intent);
							}
						})
				.setNeutralButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
		PreferenceStore.putLong(this, "last_popup_show",
				System.currentTimeMillis());
	}

	/**
	 * Once has_rate is true, this method does nothing at all, and that includes the live-matches
	 * tip in its else branch.
	 */
	private void showRateOrLivesPrompt() {
		boolean hasRate = PreferenceStore.getBoolean(this,
				"has_rate", false);

		// The counter is read before it is increased, so the exact-20 test below uses the value
		// after this open.
		long nbOpenedTime = PreferenceStore.getLong(this,
				"nb_app_opened", 0L);

		long newDialogRateTimestamp = PreferenceStore.getLong(this,
				"timestapm_rate_dialog", 0L);

		if (!hasRate) {

			PreferenceStore.putLong(this, "nb_app_opened",
					(nbOpenedTime + 1));

			boolean canShowRateDialog = false;
			// The rate dialog appears when this opening brings the counter to exactly 20. It also
			// appears on any opening more than a week after the last button choice. The counter
			// grows only while has_rate is false.
			if (nbOpenedTime + 1 == 20L) {
				canShowRateDialog = true;
			} else if (newDialogRateTimestamp > 0) {
				long maDiff = System.currentTimeMillis()
						- newDialogRateTimestamp;
				if (maDiff > DateUtils.WEEK_IN_MILLIS) {
					canShowRateDialog = true;
				}
			}

			if (canShowRateDialog) {
				hasOpenedPopup = true;

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.message_rater)
						.setTitle(R.string.title_rater)
						.setIcon(R.mipmap.ic_launcher)
						.setPositiveButton(R.string.button_rate,
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								PreferenceStore.putBoolean(
										getApplicationContext(),
										"has_rate", true);

								// Rate and Never both set has_rate, which stops all further
								// prompts from this method. Storing 21 keeps the counter past the
								// exact-20 trigger.
								PreferenceStore
										.putLong(getApplicationContext(),
												"nb_app_opened",
												21L);
								PreferenceStore
										.putLong(getApplicationContext(),
												"timestapm_rate_dialog",
												System.currentTimeMillis());
								Intent intent = new Intent(
										Intent.ACTION_VIEW);

								intent.setData(Uri
										.parse("market://details?id="
												+ getPackageName()));
								startActivity(intent);

							}
						})
						.setNeutralButton(R.string.button_later,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Later resets the counter to 0 and records the time. The
										// dialog comes back either on the twentieth open from now
										// or on the first open more than a week later, whichever
										// happens first.
										PreferenceStore
												.putLong(getApplicationContext(),
														"nb_app_opened",
														0L);
										PreferenceStore
												.putLong(getApplicationContext(),
														"timestapm_rate_dialog",
														System.currentTimeMillis());
									}
								})
						.setNegativeButton(R.string.button_never,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										PreferenceStore
												.putBoolean(getApplicationContext(),
														"has_rate",
														true);
										PreferenceStore
												.putLong(getApplicationContext(),
														"nb_app_opened",
														21L);
										PreferenceStore
												.putLong(getApplicationContext(),
														"timestapm_rate_dialog",
														System.currentTimeMillis());
									}
								});
				AlertDialog alert = builder.create();
				alert.show();

				// The button row is found by casting the parent of the positive button. The
				// stacked layout depends on the dialog's internal view tree, so any failure is
				// only printed and the dialog stays as it is.
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						LinearLayout layout = (LinearLayout) alert.getButton(
								DialogInterface.BUTTON_POSITIVE).getParent();
						layout.setOrientation(LinearLayout.VERTICAL);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// This branch runs only when the rate dialog was not shown and there is at least
				// one live match.
				long nowLives = MatchStore.getLiveCount(this);
				if (nowLives > 0) {
					Log.d("ya des lives!", "ya des lives");
					// A single record, id 1 of type CONSULTED_LIVES, counts these opens. A missing
					// record is created with count 1. After that, each open adds one until the
					// count reaches 15, and then the record is no longer updated.
					ConsultationRecord consultationRecord = ConsultationRecord
							.find(this, 1L, ConsultationType.CONSULTED_LIVES);
					if (consultationRecord == null) {
						consultationRecord = new ConsultationRecord(
								1L, System.currentTimeMillis(), 1,
								ConsultationType.CONSULTED_LIVES);
						consultationRecord.insert(this);

					} else if (consultationRecord.count < 15) {
						consultationRecord.count++;
						consultationRecord.timestamp = System.currentTimeMillis();
						consultationRecord.update(this);

						// The tip is launched only on the open that brings the count to exactly
						// 10. For example, 9 becomes 10 and the tip shows, while 10 becomes 11 and
						// nothing is launched.
						if (consultationRecord.count == 10) {
							Intent intent = new Intent(this,
									TipsActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							intent.putExtra(
									"net.valsavik.mobile.EXTRA_TIPS_TYPE",
									getResources().getString(
											R.string.tips_use_lives));
							this.startActivity(intent);

						}
					}
					Log.d("nb consultes", consultationRecord.count + " fois");
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// While the drawer is closed, the method returns true without calling super, so this
		// activity adds no items of its own. Only while the drawer is open is the superclass menu
		// built.
		if (!(menuFragment.drawerLayout != null && menuFragment.drawerLayout.isDrawerOpen(GravityCompat.START))) {
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// At the root of the back stack, Back asks before finishing, and "No" leaves the activity
		// open. Otherwise the top fragment entry is popped.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.message_quit)
					.setTitle(R.string.title_quit)
					.setIcon(R.mipmap.ic_launcher)
					.setPositiveButton(R.string.button_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									finish();
								}
							})
					.setNegativeButton(R.string.button_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
			AlertDialog alert = builder.create();
			alert.show();

		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs after onCreate on a fresh start, so the flag is cleared before the
		// next creation checks it.
		hasOpenedPopup = false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		boolean success = intent
				.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);

		if ("net.valsavik.mobile.GET_HOME_CONTENT".equals(action)) {
			
			// The home-content result acts only while a push is pending. An empty id or a failed
			// load skips the lookup, but the push extras are still removed below.
			if(newsId!=null){
				if (success && !newsId.isEmpty()) {
					
					if (PushType.NEWS.toString().equals(newsPushType)
							|| PushType.FLASH.toString().equals(
									newsPushType)) {
			
						// A news or flash item that is already stored is opened at once. Otherwise
						// requestArticle fetches it, and the GET_SINGLE_ARTICLE branch opens it
						// later.
						Article article = Article.findById(context, Long.parseLong(newsId));
						if (article != null) {
							
							newsPushType = null;
							newsId = null;
							article.markAsRead();
							openNewsDetails(article.articleId, 0, 0, 0);
							
						} else {
							AppConfigLoader.requestArticle(context,
									Integer.parseInt(newsId), newsPushType);
						}
					} else {
						if (PushType.MATCH.toString().equals(
								newsPushType)) {
							long val = Long.parseLong(newsId);
							if (MatchStore.findById(this, val) != null) {
								
								newsPushType = null;
								newsId = null;
								openMatchDetails(val);
								
							} else {
								AppConfigLoader.requestMatch(this, val);
							}
						} else if (PushType.PLAYER.toString().equals(
								newsPushType)) {
							long val = Long.parseLong(newsId);
							if (Player.findById(this, val) != null) {
								
								newsPushType = null;
								newsId = null;
								// Items that were already stored are opened with updateFirst set
								// to true. After a single fetch, the matching branches below pass
								// false, because the data was just loaded.
								openPlayerDetails(val, true);
							} else {
								AppConfigLoader.requestPlayer(this, val);
							}
						} else if (PushType.TEAM.toString().equals(
								newsPushType)) {
							long val = Long.parseLong(newsId);
							if (Team.findById(this, val) != null) {
								
								newsPushType = null;
								newsId = null;
								openTeamDetails(val, true);
							} else {
								AppConfigLoader.requestTeam(this, val);
							}
						} else if (PushType.VIDEO.toString().equals(
								newsPushType)) {
							VideoItem videoItem = VideoItem.findById(this, newsId);
							if (videoItem != null) {
								
								newsPushType = null;
								newsId = null;
								openVideoDetails(videoItem.videoId);
							} else {
								AppConfigLoader.requestVideo(this, newsId);
							}
						}
					}
				}
				// The extras are removed so that later reads of this activity's intent no longer
				// carry the push.
				getIntent().removeExtra("net.valsavik.mobile.EXTRA_NEWS_PUSH");
		        getIntent().removeExtra("net.valsavik.mobile.EXTRA_NEWS_ID");
			}
			       
		} else if ("net.valsavik.mobile.GET_SINGLE_VIDEO".equals(action)) {
			// A failed single fetch shows a generic error and leaves newsId and newsPushType set.
			if (!success) {
				Toast.makeText(this,
						getResources().getString(R.string.error),
						Toast.LENGTH_SHORT).show();
			} else {
				if (PushType.VIDEO.toString().equals(newsPushType)) {
					VideoItem videoItem = VideoItem.findById(context, newsId);
					// For video and article results the pending ids are cleared even when the
					// lookup finds nothing, so no further attempt is made. The match, player and
					// team branches clear them only after a successful lookup.
					newsPushType = null;
					newsId = null;
					if (videoItem != null) {
						openVideoDetails(videoItem.videoId);
					}
				}
			}
		} else if ("net.valsavik.mobile.GET_SINGLE_ARTICLE".equals(action)) {
			if (!success) {
				Toast.makeText(this,
						getResources().getString(R.string.error),
						Toast.LENGTH_SHORT).show();
			} else {
				if (PushType.NEWS.toString().equals(newsPushType)
						|| PushType.FLASH.toString().equals(
								newsPushType)) {
					Article article = Article.findById(context, Integer.parseInt(newsId));
					newsPushType = null;
					newsId = null;
					if (article != null) {
						article.markAsRead();
						openNewsDetails(article.articleId, 0, 0, 0);
					}
				}
			}
		}  else if ("net.valsavik.mobile.ACTION_GET_MATCH".equals(action)) {
			if (!success) {
				Toast.makeText(this,
						getResources().getString(R.string.error),
						Toast.LENGTH_SHORT).show();
			} else {
				if (PushType.MATCH.toString().equals(newsPushType)) {
					long val = Long.parseLong(newsId);
					if (MatchStore.findById(this, val) != null) {
						
						newsPushType = null;
						newsId = null;
						openMatchDetails(val);
						
					}
				}
			}
		} else if ("net.valsavik.mobile.ACTION_GET_SINGLE_PLAYER".equals(action)) {
			if (!success) {
				Toast.makeText(this,
						getResources().getString(R.string.error),
						Toast.LENGTH_SHORT).show();
			} else {
				if (PushType.PLAYER.toString().equals(newsPushType)) {
					long val = Long.parseLong(newsId);
					if (Player.findById(this, val) != null) {
						
						newsPushType = null;
						newsId = null;
						openPlayerDetails(val, false);
					}					
				}
			}
		} else if ("net.valsavik.mobile.GET_SINGLE_TEAM".equals(action)) {
			if (!success) {
				Toast.makeText(this,
						getResources().getString(R.string.error),
						Toast.LENGTH_SHORT).show();
			} else {
				if (PushType.TEAM.toString().equals(newsPushType)) {
					long val = Long.parseLong(newsId);
					if (Team.findById(this, val) != null) {
						
						newsPushType = null;
						newsId = null;
						openTeamDetails(val, false);
					}
				}
			}
		} 
		else {
			super.onReceive(context, intent);
		}
	}

	@Override
	public final void showHome(final String menuItemSelected) {
		// With a back stack present, this only pops one entry and returns, so the argument is not
		// used. The home fragment is created only at the root.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// The fragment is tagged "HOME_FRAGMENT" and replaces the container without a back-stack
		// entry.
		transaction.replace(R.id.container,
				HomeFragment.newInstance(menuItemSelected), "HOME_FRAGMENT");
		transaction.commit();
	}

	@Override
	public final void openVideoDetails(String videoId) {
		Intent intent = new Intent(this, VideoDetailsActivity.class);
		intent.putExtra("net.valsavik.mobile.EXTRA_VIDEO_ID", videoId);
		this.startActivity(intent);
	}

	@Override
	public final void openNewsDetails(long newsId, int environmentType, int newsFilter, int newsLimit) {
		Intent intent = new Intent(this, NewsDetailsActivity.class);
		intent.putExtra("net.valsavik.mobile.EXTRA_NEWS_ID", newsId);
		intent.putExtra("net.valsavik.mobile.EXTRA_NEWS_LIMIT", newsLimit);
		intent.putExtra("net.valsavik.mobile.EXTRA_NEWS_FILTER", newsFilter);
		intent.putExtra("net.valsavik.mobile.EXTRA_ENVIRONMENT_TYPE", environmentType);
		this.startActivity(intent);
	}

	@Override
	public final void openMatchDetails(long matchId) {
		Intent intent = new Intent(this, MatchDetailsActivity.class);
		intent.putExtra("net.valsavik.mobile.EXTRA_MATCH_ID", matchId);
		this.startActivity(intent);
	}

	@Override
	public final void openMyFmConfig() {
		Intent intent = new Intent(this, MyFmConfigActivity.class);
		this.startActivity(intent);
	}

	@Override
	public final void openTeamDetails(long teamId, boolean updateFirst) {
		Intent intent = new Intent(this, TeamDetailsActivity.class);
		intent.putExtra("net.valsavik.mobile.EXTRA_TEAM_ID", teamId);
		// updateFirst travels under the "getContent" key. The same key is used by
		// openPlayerDetails.
		intent.putExtra("getContent", updateFirst);
		this.startActivity(intent);
	}

	@Override
	public final void openPlayerDetails(long playerId, boolean updateFirst) {
		Intent intent = new Intent(this, PlayerDetailsActivity.class);
		intent.putExtra("net.valsavik.mobile.EXTRA_PLAYER_ID", playerId);
		intent.putExtra("getContent", updateFirst);
		this.startActivity(intent);
	}

	@Override
	public final void showResultsAndRankings(boolean open) {
		// "&cd" is the analytics screen-name field. Each screen-view method sets it and then sends
		// a hit, and it sends the same page name to the second tracker.
		analyticsTracker.set("&cd", "Résultats et classements - Home");
		analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
		wysistatTracker.setPage("Résultats et classements - Home");
		wysistatTracker.send();
		Log.d("analytics", "Résultats et classements - Home");
		if (open) {
			// When open is true, ChampionshipInfosActivity is started with championship id 0 and
			// the success flag set. Otherwise ResultsFragment replaces the container.
			Intent intent = new Intent(this, ChampionshipInfosActivity.class);
			intent.putExtra("net.valsavik.mobile.EXTRA_CHAMPIONSHIP_ID", 0);
			intent.putExtra("net.valsavik.mobile.EXTRA_SUCCESS", true);
			startActivity(intent);
		} else {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.container, ResultsFragment.newInstance(true));
			transaction.commit();
		}
	}

	@Override
	public final void openMyFmTutorial(boolean fromHelp) {
		// The first-time flag is cleared before the tutorial starts, whether it was opened from
		// help or not.
		PreferenceStore.putBoolean(this,
				"first_time_my_fm", false);
		final Intent intent = new Intent(this, TutorialActivity.class);
		intent.putExtra("net.valsavik.mobile.EXTRA_TUTORIAL_TYPE", "myfm_tutorial");
		intent.putExtra("from_help", fromHelp);
		this.startActivity(intent);
	}

	@Override
	public final void openWelcomeTutorial() {
		final Intent intent = new Intent(this, TutorialActivity.class);
		intent.putExtra("net.valsavik.mobile.EXTRA_TUTORIAL_TYPE", "welcome_tutorial");
		intent.putExtra("from_help", true);
		this.startActivity(intent);
	}

	@Override
	public final void showInfos() {
		analyticsTracker.set("&cd", "Infos");
		analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
		wysistatTracker.setPage("Infos");
		wysistatTracker.send();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.container, InfosFragment.newInstance());
		transaction.commit();
	}

	@Override
	public final void showHelp() {
		analyticsTracker.set("&cd", "Aide");
		analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
		wysistatTracker.setPage("Aide");
		wysistatTracker.send();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.container, HelpFragment.newInstance());
		transaction.commit();
	}

	@Override
	public final void openChampionshipInfos(long championshipId) {
		Intent intent = new Intent(this, ChampionshipInfosActivity.class);
		intent.putExtra("net.valsavik.mobile.EXTRA_CHAMPIONSHIP_ID", championshipId);
		startActivity(intent);
	}

	@Override
	public final void openSearch() {
		analyticsTracker.set("&cd", "Recherche");
		analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
		wysistatTracker.setPage("Recherche");
		wysistatTracker.send();
		
		startActivity(new Intent(this, SearchActivity.class));
	}

	@Override
	public final void selectMenuItem(final String titleSection) {
		// The drawer list's adapter must be a MenuAdapter. Only a position above 0 is checked, so
		// a result of 0 or below leaves the current selection as it is.
		int position = ((MenuAdapter) menuFragment.menuList.getAdapter())
				.getPositionForTitle(titleSection);
		if (position > 0) {
			menuFragment.menuList.setItemChecked(position, true);
		}
	}

}
