/*
 * Turns a push broadcast carrying message, type and id extras into a system notification that
 * opens SplashActivity. The receiver only parses the extras; building and posting the notification
 * happens on a single static executor, so tasks run one at a time in the order they are submitted.
 * NEWS, FLASH, MATCH and VIDEO pushes pass their type and id to the splash as extras, while any
 * other type gets the same notification without them.
 */
package net.valsavik.mobile.commons;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.valsavik.mobile.R;
import net.valsavik.mobile.data.types.PushType;
import net.valsavik.mobile.ui.SplashActivity;

public class PushReceiver extends BroadcastReceiver {

    /**
     * Static, so every receiver instance shares this one worker thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String message = intent.getStringExtra("message");
            String type = intent.getStringExtra("type");
            String id = intent.getStringExtra("id");
            long newsId;
            // A null or non-numeric id gives 0. For example, "abc" keeps its text through the
            // String constructor, "42" is stored as "42", and "007" becomes "7".
            try {
                newsId = Long.parseLong(id);
            } catch (Exception e) {
                e.printStackTrace();
                newsId = 0;
            }
            if (newsId == 0) {
                // An id that parses to 0, as "0" does, also takes this branch and is kept as
                // given.
                executor.submit(new PushNotificationTask(context, message, type, id));
            } else {
                executor.submit(new PushNotificationTask(context, message, type, newsId));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class holding the receiver's context until the executor runs the task.
     */
    private final class PushNotificationTask implements Runnable {

        private String message;
        private String type;
        private String id;
        private Context context;
        private NotificationManager notificationManager;

        public PushNotificationTask(Context context, String message, String type, String id) {
            // The notification manager is looked up when the task is built, on the receiver's
            // thread, before the task is queued.
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            this.context = context;
            this.message = message;
            this.type = type;
            this.id = id;
        }

        public PushNotificationTask(Context context, String message, String type, long newsId) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            this.context = context;
            this.message = message;
            this.type = type;
            this.id = String.valueOf(newsId);
        }

        @Override
        public final void run() {
            try {
                // type is matched against the enum names; a null type fails every equals and falls
                // to the else branch.
                if (PushType.NEWS.toString().equals(type) || PushType.FLASH.toString().equals(type) || PushType.MATCH.toString().equals(type) || PushType.VIDEO.toString().equals(type)) {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    builder.setContentTitle(context.getString(R.string.app_name));
                    builder.setDefaults(Notification.DEFAULT_ALL);
                    builder.setSmallIcon(R.mipmap.ic_pushs);
                    builder.setColor(context.getResources().getColor(R.color.main_primary));
                    builder.setContentText(message);
                    builder.setAutoCancel(true);
                    Intent notificationIntent = new Intent(context, SplashActivity.class);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // These two extras tell the splash which kind of item, and which id, the tap
                    // refers to.
                    notificationIntent.putExtra("net.valsavik.mobile.EXTRA_NEWS_PUSH",type);
                    notificationIntent.putExtra("net.valsavik.mobile.EXTRA_NEWS_ID", id);
                    notificationIntent.setAction(Intent.ACTION_MAIN);
                    // Current millis cast to int serves as the request code, so pushes in
                    // different milliseconds get separate pending intents, and FLAG_UPDATE_CURRENT
                    // does not overwrite an earlier notification's extras.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(contentIntent);
                    Notification n = builder.build();
                    // The notification id also comes from the clock, so each push is shown as a
                    // new notification instead of replacing the last one.
                    notificationManager.notify((int) System.currentTimeMillis(), n);
                } else {
                    // Same notification as above, but the intent carries no type or id extras.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    builder.setContentTitle(context.getString(R.string.app_name));
                    builder.setDefaults(Notification.DEFAULT_ALL);
                    builder.setSmallIcon(R.mipmap.ic_pushs);
                    builder.setColor(context.getResources().getColor(R.color.main_primary));
                    builder.setContentText(message);
                    builder.setAutoCancel(true);
                    Intent notificationIntent = new Intent(context, SplashActivity.class);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    notificationIntent.setAction(Intent.ACTION_MAIN);
                    PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(contentIntent);
                    Notification n = builder.build();
                    notificationManager.notify((int) System.currentTimeMillis(), n);
                }
            } catch (Exception e) {
                // On any failure the exception is printed and the notification is not shown.
                e.printStackTrace();
            }
        }
    }
}
