package net.valsavik.mobile.api.listeners;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import net.valsavik.mobile.network.AppConfigLoader;

/**
 * Stores a home content answer (articles, matches, videos) and broadcasts GET_HOME_CONTENT with
 * the paging values and whether the app config is to be reloaded.
 */
public class HomeContentListener extends AppConfigLoader.Handler {
    private final int requestId;

    /** {@code requestId} tells the requests apart in the log. */
    public HomeContentListener(final Context context, int requestId) {
        super(context, "net.valsavik.mobile.GET_HOME_CONTENT",
                (json, result) -> AppConfigLoader.storeHomeContent(context, json, result));
        this.requestId = requestId;
    }

    @Override
    public void onResponse(JSONObject json) {
        Log.d("FM-API", "home content " + requestId);
        super.onResponse(json);
    }
}
