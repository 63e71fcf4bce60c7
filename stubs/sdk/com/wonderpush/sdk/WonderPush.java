// Stand-in for the WonderPush push SDK: keeps the user id, the notification switch and the tags
// (a tag subscribes to a topic's pushes) on the device; no push server is reached, pushes come
// as the broadcast that PushReceiver listens to.
package com.wonderpush.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public final class WonderPush {
    private static final Set<String> tags = new TreeSet<>();
    private static String userId;
    private static boolean notificationEnabled;

    private WonderPush() {
    }

    public static void initialize(Context context) {
        Log.i("WonderPush", "WonderPush stand-in: no push server");
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setNotificationEnabled(boolean enabled) {
        notificationEnabled = enabled;
    }

    public static synchronized void addTag(String... newTags) {
        tags.addAll(Arrays.asList(newTags));
    }

    public static synchronized void removeTag(String... oldTags) {
        tags.removeAll(Arrays.asList(oldTags));
    }
}
