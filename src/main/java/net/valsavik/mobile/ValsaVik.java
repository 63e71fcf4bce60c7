/*
 * Application subclass that starts the app's libraries once per process and sends the user back
 * through the splash screen after a long absence. onCreate registers the object both for activity
 * callbacks and as a process lifecycle observer. The process stop event stores a timestamp in
 * seconds, and the start event compares it with the current time. Pauses of activities other than
 * the splash store a separate timestamp in milliseconds.
 */
package net.valsavik.mobile;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.amazon.device.ads.AdRegistration;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.MobileAds;
import com.wonderpush.sdk.WonderPush;

import io.fabric.sdk.android.Fabric;

import net.valsavik.mobile.commons.PreferenceStore;
import net.valsavik.mobile.services.ContentManagerService;
import net.valsavik.mobile.ui.MainActivity;
import net.valsavik.mobile.ui.SplashActivity;

public class ValsaVik extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Assigned this application in onCreate.
     */
    private static ValsaVik instance;
    private Handler handler;
    public boolean hasToHideBanner = false;
    private final String screenTag = "FM-Home-ValsaVik";
    /**
     * Last activity created rather than last resumed, since only onActivityCreated sets it;
     * onAppForeground tests it.
     */
    private Activity currentActivity;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate, so that classes in secondary dex
        // files can be loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Initializes that SDK only if it is not already set up, so a repeated onCreate path does
        // not run it twice.
        if(!FacebookSdk.isInitialized()) {
            Log.d("Facebook", "sdkInit");
            FacebookSdk.sdkInitialize(this);
        }

        handler = new Handler(Looper.getMainLooper());

        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
        WonderPush.setUserId(null);
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                String notificationType = intent.getStringExtra("wonderpushNotificationType");
                // For every notification type except "data", the parcelable extra is read, but its
                // value is discarded.
                if (!"data".equals(notificationType)) {
                    intent.getParcelableExtra("wonderpushReceivedPushNotification");
                }
            }
        }, new IntentFilter("wonderpushNotificationWillOpen"));

        WonderPush.initialize(this);

        WonderPush.setNotificationEnabled(true);

        AdRegistration.useGeoLocation(true);
        MobileAds.initialize(this);
        registerActivityLifecycleCallbacks(this);

        // Registering with the process lifecycle is what makes onAppBackground and onAppForeground
        // run, once per whole-app stop and start rather than per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        currentActivity = activity;
        // with the home screen, not before: the splash would take the service's config broadcast for its own
        if (activity instanceof MainActivity) {
            startService(new Intent(this, ContentManagerService.class));
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(!(activity instanceof SplashActivity)) {
            Log.d("FM-HOME", "onPause LAST_PAUSE timestamp");
            // Milliseconds, unlike the seconds stored under "last_time_user_left_timestamp".
            PreferenceStore.putLong(this, "last_pause", System.currentTimeMillis());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onAppBackground() {
        Log.i("FM-Home-ValsaVik", "App in background");
        // Stored in seconds so onAppForeground can compare it against a seconds threshold.
        PreferenceStore.putLong(this, "last_time_user_left_timestamp", System.currentTimeMillis() / 1000L);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onAppForeground() {
        if (!(currentActivity instanceof SplashActivity)) {
            long nowTimestamp = System.currentTimeMillis() / 1000L;
            // Stays -1 when nothing was stored, and -1 is not above 60, so the first start in a
            // process with no saved value never redirects.
            long timestampDiff = -1;
            long lastTimeUserLeftApp = PreferenceStore.getLong(this, "last_time_user_left_timestamp", -1L);
            if (lastTimeUserLeftApp != -1L) {
                timestampDiff = nowTimestamp - lastTimeUserLeftApp;
            }
            // Example: left at 1000 and back at 1061 gives 61, which opens the splash; back at
            // 1060 gives 60, which does not.
            if (timestampDiff > 60) {
                Intent intentSplash = new Intent(this, SplashActivity.class);
                // These flags clear the existing task, so the splash becomes the only activity on
                // the back stack.
                intentSplash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentSplash);
            }
        }
    }
}
