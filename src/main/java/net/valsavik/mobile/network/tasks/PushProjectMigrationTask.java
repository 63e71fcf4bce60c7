package net.valsavik.mobile.network.tasks;

import android.content.Context;
import android.os.AsyncTask;

import net.valsavik.mobile.commons.Analytics;
import net.valsavik.mobile.commons.PreferenceStore;
import net.valsavik.mobile.data.FavoriteEntry;
import net.valsavik.mobile.data.types.ItemType;
import net.valsavik.mobile.data.types.PushType;

/**
 * Moves the push subscriptions of every stored favourite from the old push project to the push
 * service, then forgets the old project id.
 */
public class PushProjectMigrationTask extends AsyncTask<Void, Void, Void> {
    private final Context context;

    public PushProjectMigrationTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (ItemType type : ItemType.values()) {
            for (FavoriteEntry entry : FavoriteEntry.findAll(context, type)) {
                Analytics.updateFavorite(context, PushType.valueOf(type.name()), String.valueOf(entry.id), type, entry.push);
            }
        }
        PreferenceStore.putString(context, "push_project_id", "");
        return null;
    }
}
