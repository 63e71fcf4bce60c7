/*
 * Shows a single tip over the calling screen. The tip type comes from a string extra and is
 * compared with eight string resources; the match decides which tip fragment is put into the
 * container under the tag "dialog". A recreation from saved state finishes the activity instead of
 * rebuilding the tip. Back closes it with no exit animation.
 */
package net.valsavik.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import net.valsavik.mobile.R;
import net.valsavik.mobile.ui.base.BaseActivity;
import net.valsavik.mobile.ui.fragments.tips.AddToFmTipFragment;
import net.valsavik.mobile.ui.fragments.tips.LivesTipFragment;
import net.valsavik.mobile.ui.fragments.tips.MatchPushTipFragment;
import net.valsavik.mobile.ui.fragments.tips.ShareNewsTipFragment;
import net.valsavik.mobile.ui.fragments.tips.SwipeTipFragment;
import net.valsavik.mobile.ui.fragments.tips.UseMyFmTipFragment;
import net.valsavik.mobile.ui.fragments.tips.UsePushTipFragment;
import net.valsavik.mobile.ui.fragments.tips.UsePushVideosTipFragment;

public class TipsActivity extends BaseActivity {

    /**
     * Assigned only on first creation; nothing else in the class reads it.
     */
    private String tipsType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);

        // A transparent window, so the calling screen stays visible behind the tip.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // After a recreation the activity finishes rather than showing the tip again.
        if (savedInstanceState == null) {

            tipsType = getIntent().getStringExtra("net.valsavik.mobile.EXTRA_TIPS_TYPE");

            // The extra is matched against the same string resources that senders use, such as
            // tips_add_to_fm from TeamDetailsActivity. A value that matches none of the eight adds
            // no fragment.
            if (tipsType.equals(getResources().getString(R.string.tips_add_to_fm))) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, AddToFmTipFragment.newInstance(), "dialog");
                fragmentTransaction.commit();
            } else if (tipsType.equals(getResources().getString(R.string.tips_swipe))) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, SwipeTipFragment.newInstance(), "dialog");
                fragmentTransaction.commit();
            } else if (tipsType.equals(getResources().getString(R.string.tips_use_my_fm))) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, UseMyFmTipFragment.newInstance(), "dialog");
                fragmentTransaction.commit();
            } else if (tipsType.equals(getString(R.string.tips_share_news))) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, ShareNewsTipFragment.newInstance(), "dialog");
                fragmentTransaction.commit();
            } else if (tipsType.equals(getString(R.string.tips_use_push))) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, UsePushTipFragment.newInstance(), "dialog");
                fragmentTransaction.commit();
            } else if (tipsType.equals(getString(R.string.tips_use_push_videos))) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, UsePushVideosTipFragment.newInstance(), "dialog");
                fragmentTransaction.commit();
            } else if (tipsType.equals(getString(R.string.tips_use_push_match))) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, MatchPushTipFragment.newInstance(), "dialog");
                fragmentTransaction.commit();
            } else if (tipsType.equals(getString(R.string.tips_use_lives))) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, LivesTipFragment.newInstance(), "dialog");
                fragmentTransaction.commit();
            }
        } else {
            finish();
        }
    }

    /**
     * Adds no handling of its own and passes every broadcast to BaseActivity.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition(0, 0) drops the exit animation, matching the
        // FLAG_ACTIVITY_NO_ANIMATION that TeamDetailsActivity sets when opening a tip.
        finish();
        overridePendingTransition(0, 0);
    }
}
