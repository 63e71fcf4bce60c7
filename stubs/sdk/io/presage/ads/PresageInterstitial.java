// Stand-in for Ogury Presage's PresageInterstitial: there is no ad server, so each load reports
// "not available" on the main looper and no ad is ever shown.
package io.presage.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PresageInterstitial {
    private PresageInterstitialCallback callback;

    public PresageInterstitial(Context context) {
    }

    public PresageInterstitial(Context context, String adUnitId) {
    }

    public void setPresageInterstitialCallback(PresageInterstitialCallback callback) {
        this.callback = callback;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdNotAvailable();
                }
            }
        });
    }

    public boolean canShow() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
        callback = null;
    }

    public interface PresageInterstitialCallback {
        void onAdAvailable();

        void onAdNotAvailable();

        void onAdLoaded();

        void onAdDisplayed();

        void onAdClosed();

        void onAdError(int errorCode);
    }
}
