/*
 * Shows one article inside a swipeable pager, with the list of pages chosen from intent extras:
 * the article id, an environment type that picks the list source, a filter and a limit. onCreate
 * loads the opened article, builds the list, finds the article's index in it and passes both to
 * the pager adapter. onPageSelected then makes the new page's article current, reports it to
 * analytics, records the swipe and share tip milestones and broadcasts the new article id.
 * currentNews is shared by both paths, so trackPage always reports whichever article was set last.
 * The listener callbacks open comments in a fragment or start the team and player detail screens.
 */
package net.valsavik.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.example.wysistat.Wysistat;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.NewsPagerAdapter;
import net.valsavik.mobile.data.Article;
import net.valsavik.mobile.data.ConsultationRecord;
import net.valsavik.mobile.data.types.ConsultationType;
import net.valsavik.mobile.data.types.NewsType;
import net.valsavik.mobile.data.menu.MenuConfig;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.ui.base.BaseActivity;
import net.valsavik.mobile.ui.callbacks.NewsDetailsListener;
import net.valsavik.mobile.ui.customs.BackPressHandler;
import net.valsavik.mobile.ui.fragments.CommentsFragment;

/**
 * Fenêtre de détails d'une actualité.
 * <p>
 * Il s'agit d'un ViewPager sur une ArrayList d'actualités. Cela permet au lecteur de faire défiler les actualités
 * suivantes ou précédentes en swipant.
 */
public class NewsDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, NewsDetailsListener {
    /**
     * Id of the article the reader opened. onPageSelected compares the current article against it
     * to detect a swipe.
     */
    private long                currentNewsId;
    /**
     * Created on the first trackPage call and reused for later pages, like the Wysistat tracker
     * below.
     */
    private Tracker             tracker;
    private Wysistat     wysistatTracker;
    private ViewPager           pager;
    private NewsPagerAdapter    pagerAdapter;
    /**
     * Article currently shown. It is set in onCreate and replaced on every page change before it
     * is reported.
     */
    private Article             currentNews;
    private Toolbar             toolbar;
    /**
     * Index of the opened article in the pager list. It stays 0 when the article is not found
     * there.
     */
    private int                 currentPosition;
    /**
     * Swipe milestone record. It is null until onPageSelected finds one in storage or inserts one.
     */
    private ConsultationRecord  userTip;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        pager = (ViewPager) findViewById(R.id.pager_news);
        // Keeps one page built on each side of the visible one, so the neighbour is ready when the
        // reader swipes.
        pager.setOffscreenPageLimit(1);
        toolbar = (Toolbar) findViewById(R.id.toolbar_action_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppUtils.setupActionBar(NewsDetailsActivity.this, null, getResources().getColor(android.R.color.transparent), false);
        // The list and the pager are built on every creation. When the activity is re-created from
        // saved state, the pager then restores the page the reader was on.
        {
            //On récupère le numéro d'ID de l'actualité que l'on doit afficher.
            long newsId = getIntent().getLongExtra("net.valsavik.mobile.EXTRA_NEWS_ID", 0L);
            // Si fourni, on récupère la limite de la liste d'actualités.
            int newsLimit = getIntent().getIntExtra("net.valsavik.mobile.EXTRA_NEWS_LIMIT", 1);
            ArrayList<Article> newsList = new ArrayList<>();
            // On commencer par récupérer l'actualité pour connaitre son type et agir selon celui-ci.
            currentNews = Article.findById(NewsDetailsActivity.this, newsId);
            // A missing extra gives -1, which falls to the default branch and leaves the list
            // empty.
            int environmentType = getIntent().getIntExtra("net.valsavik.mobile.EXTRA_ENVIRONMENT_TYPE", -1);
            // A missing or zero id skips all setup and closes the activity in the else branch.
            if (newsId > 0) {
                // Remembers the article the reader opened. onPageSelected compares against it to tell that
                // the reader has swiped to another one.
                currentNewsId = currentNews.id;
                if (newsList.size() == 0) {
                    // Picks the list source: 0 for the general lists chosen by filter, 1 for
                    // latest or by category, 2 for an explicit id array, 3 for filtered lists. An
                    // unknown type leaves the list empty, so the pager gets no pages.
                    switch (environmentType) {
                        case 0:
                            switch (getIntent().getIntExtra("net.valsavik.mobile.EXTRA_NEWS_FILTER", -1)) {
                                case 0:
                                    // A limit of 0 shows the opened article alone, with nothing to
                                    // swipe to.
                                    if (newsLimit == 0) {
                                        newsList = new ArrayList<>();
                                        newsList.add(currentNews);
                                    } else {
                                        newsList = AppUtils.getNewsList(NewsDetailsActivity.this, newsLimit);
                                    }
                                    break;
                                case 1:
                                    newsList = Article.getAllNews(NewsDetailsActivity.this);
                                    break;
                                case 2:
                                    // Uses the id of the menu entry named by the home menu string
                                    // as the second argument.
                                    newsList = AppUtils.getNewsList(NewsDetailsActivity.this,
                                            MenuConfig.findByName(NewsDetailsActivity.this, getString(R.string.menu_item_home)).id);
                                    break;
                                case 4:
                                    newsList = AppUtils.getFavoriteTeamsNews(NewsDetailsActivity.this);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 1:
                            switch (getIntent().getIntExtra("net.valsavik.mobile.EXTRA_NEWS_FILTER", -1)) {
                                case 0:
                                    // Filter 0 means the latest articles up to newsLimit. Any
                                    // other value, including the missing-extra -1, is passed on as
                                    // a category.
                                    newsList = Article.getLatestNews(NewsDetailsActivity.this, newsLimit);
                                    break;
                                default:
                                    newsList = Article.getNewsByCategory(NewsDetailsActivity.this,
                                            getIntent().getIntExtra("net.valsavik.mobile.EXTRA_NEWS_FILTER", -1));
                                    break;
                            }
                            break;
                        case 2:
                            // Expects a serialized list of article ids, as
                            // PlayerDetailsActivity.openNewsList sends with environment type 2.
                            newsList = Article.findByIds(NewsDetailsActivity.this,
                                    (ArrayList) getIntent().getSerializableExtra("net.valsavik.mobile.EXTRA_NEWS_ARRAY"));
                            break;
                        case 3:
                            newsList = AppUtils.getFilteredNews(NewsDetailsActivity.this,
                                    getIntent().getIntExtra("net.valsavik.mobile.EXTRA_NEWS_FILTER", -1),
                                    newsLimit);
                            break;
                        default:
                            break;
                    }
                }
                // A source that returns null leaves the activity without an adapter, so
                // onPageSelected never runs.
                if (newsList != null) {
                    //on Recherche la position du ViewPager, sur lequel se placer.
                    for (int i = 0; i < newsList.size(); i++) {
                        Article item = newsList.get(i);
                        // Null entries are skipped. If the id appears twice, the later index wins.
                        // For example, ids [7, 5, 9] with article 9 opened give position 2.
                        if (item != null && item.id == currentNews.id) {
                            currentPosition = i;
                        }
                    }
                    // The adapter also receives the opened article's id, along with the list.
                    pagerAdapter = new NewsPagerAdapter(newsList, getSupportFragmentManager(), currentNews.id);
                    pager.setAdapter(pagerAdapter);
                    pager.addOnPageChangeListener(NewsDetailsActivity.this);
                    pager.setCurrentItem(currentPosition);
                    // Only position 0 is reported here. For any other position, the page change
                    // callback onPageSelected reports the page once the pager moves to it.
                    if (currentPosition == 0) {
                        trackPage();
                    }
                }
            } else {
                // Without a valid id there is nothing to show, so the activity closes before any
                // pager is built.
                finish();
            }
        }
    }

    @Override public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onPause() {
        super.onPause();
    }

    // ANALYTICS ----------------------------------------------------------------------------------------------------

    private void trackPage() {
        // Trackers are created on first use, so the first page report pays the setup cost.
        if (tracker == null) {
            tracker = AppUtils.getTracker(getApplicationContext());
        }
        if (wysistatTracker == null) {
            wysistatTracker = new Wysistat(this, getString(R.string.wysistat_id));
        }
        // NEWS and TOP articles are reported under the "News" screen name. Every other type is
        // reported as "Flash". The same name goes to Google Analytics and to Wysistat.
        if (currentNews.getType() == NewsType.NEWS || currentNews.getType() == NewsType.TOP) {
            tracker.set("&cd", "News");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            wysistatTracker.setPage("News");
            wysistatTracker.send();
            Log.d(getString(R.string.analytics_read_news), currentNews.getTitle());
        } else {
            tracker.set("&cd", "Flash");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
            wysistatTracker.setPage("Flash");
            wysistatTracker.send();
            Log.d(getString(R.string.analytics_read_flash), currentNews.getTitle());
        }
    }

    // INTERFACE CALLBACKS ------------------------------------------------------------------------------------------


    /**
     * Callback affichant le fragment des commentaires de cette actualité.
     */
    @Override public final void showComments(String url, String contentAreaId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Puts the comments fragment over the container and adds it to the back stack as
        // "comments", so Back returns to the pager.
        ft.replace(R.id.container, CommentsFragment.newInstance(url, contentAreaId));
        ft.addToBackStack("comments");
        ft.commit();
    }

    /**
     * Callback affichant la fenêtre de détails d'une équipe.
     *
     * @param teamId : ID de l'équipe sélectionnée.
     * @see net.valsavik.mobile.ui.TeamDetailsActivity
     */
    @Override public final void openTeamDetails(long teamId) {
        Intent intent = new Intent(NewsDetailsActivity.this, TeamDetailsActivity.class);
        intent.putExtra("net.valsavik.mobile.EXTRA_TEAM_ID", teamId);
        startActivity(intent);
    }

    /**
     * Callback affichant la fenêtre de détails d'un joueur.
     *
     * @param playerId : ID du joueur sélectionné.
     * @see net.valsavik.mobile.ui.PlayerDetailsActivity
     */
    @Override public final void openPlayerDetails(long playerId) {
        // Pas de verification de l'id du joueur, PlayerDetailsActivity s'en charge.
        Intent intent = new Intent(NewsDetailsActivity.this, PlayerDetailsActivity.class);
        intent.putExtra("net.valsavik.mobile.EXTRA_PLAYER_ID", playerId);
        startActivity(intent);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow closes the activity instead of navigating up.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fonction appelée quand l'utilisateur swipe le ViewPager pour passer à une autre actualité.
     *
     * @param position : Position de l'actualité dans l'ArrayList.
     */
    @Override public final void onPageSelected(int position) {
        // The position indexes the adapter's own list, which is the one built in onCreate.
        currentNews = pagerAdapter.newsList.get(position);
        trackPage();
        // Si le lecteur se trouve sur une autre actualité que celle sur laquelle il a lancé la fenêtre de détail,
        // c'est qu'il sait swiper : on l'enregistre.
        if (userTip == null && currentNewsId != currentNews.id) {
            userTip = new ConsultationRecord(1L, System.currentTimeMillis(), 1,
                    ConsultationType.USER_KNOWS_HOW_TO_SWIPE);
            userTip.insert(this);
        }
        // Re-reading from storage also finds a record saved in an earlier session, which keeps the
        // tip below from showing again.
        userTip = ConsultationRecord.find(this, 1L, ConsultationType.USER_KNOWS_HOW_TO_SWIPE);
        // The swipe tip appears only for a reader with no swipe record and more than 3 single-news
        // consultations. The record is inserted before the tip starts, so the tip shows once.
        if (userTip == null && ConsultationRecord.findAll(this, ConsultationType.CONSULTED_SINGLE_NEWS).size() > 3) {
            userTip = new ConsultationRecord(1L, System.currentTimeMillis(), 1,
                    ConsultationType.USER_KNOWS_HOW_TO_SWIPE);
            userTip.insert(this);
            Intent intent = new Intent(NewsDetailsActivity.this, TipsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("net.valsavik.mobile.EXTRA_TIPS_TYPE", getResources().getString(R.string.tips_swipe));
            startActivity(intent);
        }
        // The share tip shows once, after more than 38 single-news consultations. The inserted
        // USER_KNOWS_HOW_TO_SHARE record marks it as done.
        if (ConsultationRecord.find(this, 1L, ConsultationType.USER_KNOWS_HOW_TO_SHARE) == null
                && ConsultationRecord.findAll(this, ConsultationType.CONSULTED_SINGLE_NEWS).size() > 38) {
            new ConsultationRecord(1L, System.currentTimeMillis(), 1,
                    ConsultationType.USER_KNOWS_HOW_TO_SHARE).insert(this);
            Intent intent = new Intent(NewsDetailsActivity.this, TipsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("net.valsavik.mobile.EXTRA_TIPS_TYPE", getResources().getString(R.string.tips_share_news));
            startActivity(intent);
        }
        // Sent through LocalBroadcastManager, so only receivers inside this app get it. It carries
        // the new article id and uses the package name as its category.
        Intent onPageChangedIntent = new Intent("net.valsavik.mobile.ACTION_NEWS_PAGE_CHANGED");
        onPageChangedIntent.addCategory(this.getPackageName());
        onPageChangedIntent.putExtra("net.valsavik.mobile.EXTRA_NEWS_ID", currentNews.id);
        LocalBroadcastManager.getInstance(NewsDetailsActivity.this).sendBroadcast(onPageChangedIntent);
    }

    @Override public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override public void onBackPressed() {
        // A view that handles Back stores a BackPressHandler as the decor view's tag. Otherwise
        // the default behaviour pops the comments fragment or closes the activity.
        Object tag = getWindow().getDecorView().getTag();
        if (tag instanceof BackPressHandler) {
            ((BackPressHandler) tag).handleBackPress();
        } else {
            super.onBackPressed();
        }
    }

    @Override public final void onPageScrollStateChanged(int state) {

    }

}
