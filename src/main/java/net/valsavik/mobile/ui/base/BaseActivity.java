package net.valsavik.mobile.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: while the screen is shown (onStart to onStop), one local receiver
 * takes the backend's result broadcasts and the layout broadcast, and hands them to onReceive.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String[] ACTIONS = {
            "net.valsavik.mobile.GET_APP_CONFIG",
            "net.valsavik.mobile.GET_HOME_CONTENT",
            "net.valsavik.mobile.GET_SINGLE_ARTICLE",
            "net.valsavik.mobile.GET_SINGLE_VIDEO",
            "net.valsavik.mobile.ACTION_GET_MATCH",
            "net.valsavik.mobile.ACTION_GET_SINGLE_PLAYER",
            "net.valsavik.mobile.GET_SINGLE_TEAM",
            "net.valsavik.mobile.GET_CHAMPIONSHIP_CONTENT",
            "tree_observer_complete"};

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseActivity.this.onReceive(context, intent);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(action);
        }
        filter.addCategory(getPackageName());
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onStop();
    }

    /** Called with each broadcast received while the screen is shown; the screens override it. */
    public void onReceive(Context context, Intent intent) {
    }
}
