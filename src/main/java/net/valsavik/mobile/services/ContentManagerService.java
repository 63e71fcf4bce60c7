/*
 * Runs a periodic content refresh while the service lives. onCreate posts a first message that
 * carries the service itself, and the shared handler loads the app config, refreshes content and
 * reposts that message every fifteen minutes. The loop stops when the launch preferences block
 * rescheduling or when onDestroy clears queued messages.
 */
package net.valsavik.mobile.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import net.valsavik.mobile.network.AppConfigLoader;
import net.valsavik.mobile.commons.PreferenceStore;

public class ContentManagerService extends Service {

    // Time interval between updates, in seconds
    private static long ALARM_FREQUENCY;
    private static Context appContext;

    private static Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final ContentManagerService service = (ContentManagerService) msg.obj;

            Log.d("update content", "update content from service");

            AppConfigLoader.loadAppConfig(service, PreferenceStore.getLong(service, AppConfigLoader.LAST_UPDATE, 0L));

            refreshContent();

            boolean firstLaunch = PreferenceStore.getBoolean(service, "first_launch", true);
            int appVersion = PreferenceStore.getInt(appContext, "appver", 0);

            // Rescheduling needs a positive interval, the first-launch flag cleared and a stored
            // app version. For example, 15 minutes gives 900 s, so the next run is queued 900000
            // ms later.
            if (ALARM_FREQUENCY > 0 && !firstLaunch && appVersion > 0) {
                sendMessageDelayed(obtainMessage(0, msg.obj), ALARM_FREQUENCY * 1000L);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ALARM_FREQUENCY = TimeUnit.MINUTES.toSeconds(15);
        appContext = this;
        updateHandler.sendMessage(updateHandler.obtainMessage(0, this));
    }

    public static void refreshContent() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued what-0 message so the loop no longer runs for a destroyed service.
        updateHandler.removeMessages(0);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

}
