/*
 * Runs a paged image tutorial of one of two kinds, chosen by a string extra: "myfm_tutorial" with
 * three pages or "welcome_tutorial" with four. onCreate builds the page list and adapter and binds
 * the circle indicator. onClick branches on the same tutorialType field: next moves one page
 * forward and, on the last page, acts like close. Close finishes when the tutorial came from help;
 * otherwise the My FM kind opens MyFmConfigActivity and the welcome kind opens MainActivity. A
 * recreation from saved state finishes instead of rebuilding.
 */
package net.valsavik.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.TutorialPagerAdapter;
import net.valsavik.mobile.adapters.items.TutorialItem;
import net.valsavik.mobile.commons.PreferenceStore;
import net.valsavik.mobile.ui.base.BaseActivity;

public class TutorialActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * From the "from_help" extra, false by default; when true, close and the last next only finish
     * this activity.
     */
    private boolean fromHelp;
    /**
     * Set only on first creation and read by every click; any other value builds no pages and
     * makes clicks do nothing.
     */
    private String tutorialType;
    private ViewPager pager;
    private CirclePageIndicator pageIndicator;
    private ImageButton nextButton;
    private ImageButton closeButton;
    private ArrayList<TutorialItem> pages;
    private TutorialPagerAdapter adapter;
    private RelativeLayout loadingPane;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);

        pager = (ViewPager) findViewById(R.id.pager_tutorial);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator_pager_tutorial);

        pageIndicator.setRadius(getResources().getDimensionPixelSize(R.dimen.pager_indicator_radius));
        pageIndicator.setFillColor(ContextCompat.getColor(this, R.color.main_primary));
        pageIndicator.setPageColor(ContextCompat.getColor(this, R.color.bg_pager_tutorial));
        pageIndicator.setStrokeColor(ContextCompat.getColor(this, R.color.main_primary));

        nextButton = (ImageButton) findViewById(R.id.action_next);
        closeButton = (ImageButton) findViewById(R.id.action_close);
        loadingPane = (RelativeLayout) findViewById(R.id.loading_pane);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        nextButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Pages and adapter are built only on a fresh start; a recreation finishes instead.
        if (savedInstanceState == null) {
            tutorialType = getIntent().getStringExtra("net.valsavik.mobile.EXTRA_TUTORIAL_TYPE");
            fromHelp = getIntent().getBooleanExtra("from_help", false);
            pages = new ArrayList<>();
            if (tutorialType.equals("myfm_tutorial")) {
                // The first TutorialItem argument is 0 for every "myfm_tutorial" page and 1 for
                // every "welcome_tutorial" page.
                pages.add(new TutorialItem(0, R.drawable.img_tutorial_myfm_1));
                pages.add(new TutorialItem(0, R.drawable.img_tutorial_myfm_2));
                pages.add(new TutorialItem(0, R.drawable.img_tutorial_myfm_3));
            } else if (tutorialType.equals("welcome_tutorial")) {
                // Writes false only while the preference is still true, so after any welcome
                // tutorial it reads false.
                if (PreferenceStore.getBoolean(this, "first_launch", true)) {
                    PreferenceStore.putBoolean(this, "first_launch", false);
                }
                pages.add(new TutorialItem(1, R.drawable.img_tutorial_welcome_1));
                pages.add(new TutorialItem(1, R.drawable.img_tutorial_welcome_2));
                pages.add(new TutorialItem(1, R.drawable.img_tutorial_welcome_3));
                pages.add(new TutorialItem(1, R.drawable.img_tutorial_welcome_4));
            }
            adapter = new TutorialPagerAdapter(pages, getSupportFragmentManager());
            pager.setAdapter(adapter);
            // The indicator is bound after the adapter is set, so it knows the page count.
            pageIndicator.setViewPager(pager);
        } else {
            finish();
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onClick(View v) {
        if (tutorialType.equals("myfm_tutorial")) {
            switch (v.getId()) {
                case R.id.action_close:
                    if (fromHelp) {
                        finish();
                    } else {
                        // Starts MyFmConfigActivity with home position 1 and the first-time flag,
                        // and clears the matching preference at the same time; this activity does
                        // not finish itself.
                        Intent intent = new Intent(TutorialActivity.this, MyFmConfigActivity.class);
                        intent.putExtra("pager_home_position", 1);
                        intent.putExtra("first_time_my_fm", true);
                        PreferenceStore.putBoolean(this, "first_time_my_fm", false);
                        startActivity(intent);
                    }
                    break;
                case R.id.action_next:
                    // Example with three pages: at positions 0 and 1 next moves on; at position 2
                    // it does the same as close.
                    if (pager.getCurrentItem() < pages.size() - 1) {
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                    } else {
                        if (fromHelp) {
                            finish();
                        } else {
                            Intent intent = new Intent(TutorialActivity.this, MyFmConfigActivity.class);
                            intent.putExtra("pager_home_position", 1);
                            intent.putExtra("first_time_my_fm", true);
                            PreferenceStore.putBoolean(this, "first_time_my_fm", false);
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (tutorialType.equals("welcome_tutorial")) {
            switch (v.getId()) {
                case R.id.action_close:
                    if (fromHelp) {
                        finish();
                    } else {
                        // The loading pane is shown before MainActivity starts; CLEAR_TOP and the
                        // force-ads extra go with the intent, and this activity does not finish
                        // itself.
                        loadingPane.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.putExtra("net.valsavik.mobile.EXTRA_FORCE_ADS", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    break;
                case R.id.action_next:
                    if (pager.getCurrentItem() < pages.size() - 1) {
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                    } else {
                        if (fromHelp) {
                            finish();
                        } else {
                            loadingPane.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            Intent intent = new Intent(this, MainActivity.class);
                            intent.putExtra("net.valsavik.mobile.EXTRA_FORCE_ADS", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
