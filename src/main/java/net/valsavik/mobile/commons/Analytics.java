package net.valsavik.mobile.commons;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.wonderpush.sdk.WonderPush;

import net.valsavik.mobile.data.types.ItemType;
import net.valsavik.mobile.data.types.PushType;

/**
 * Push subscriptions and analytics events of the Mon FM favourites.
 */
public final class Analytics {

    private Analytics() {
    }

    /** Starts the push service and the analytics tracker. */
    public static void init(Context context) {
        WonderPush.initialize(context.getApplicationContext());
        AppUtils.getTracker(context);
    }

    /**
     * Subscribes to (or, when {@code added} is false, unsubscribes from) the pushes of a
     * favourite, through its push tag such as "PLAYER_45", and reports the change.
     */
    public static void updateFavorite(Context context, PushType pushType, String id, ItemType itemType, boolean added) {
        String tag = pushType + "_" + id;
        if (added) {
            WonderPush.addTag(tag);
        } else {
            WonderPush.removeTag(tag);
        }
        AppUtils.getTracker(context).send(new HitBuilders.EventBuilder()
                .setCategory("Mon FM")
                .setAction(added ? "add_" + itemType : "remove_" + itemType)
                .setLabel(id)
                .build());
    }
}
