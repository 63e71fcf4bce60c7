// Stand-in for Google App Indexing's AppIndex: the page views are logged while the client is
// connected, there is no index to send them to.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public void start(GoogleApiClient client, Action action) {
            if (client.isConnected()) {
                Log.i("AppIndex", "start " + action);
            }
        }

        @Override
        public void end(GoogleApiClient client, Action action) {
            if (client.isConnected()) {
                Log.i("AppIndex", "end " + action);
            }
        }
    };

    private AppIndex() {
    }
}
