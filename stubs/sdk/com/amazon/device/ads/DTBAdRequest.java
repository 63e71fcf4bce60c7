// Stand-in for Amazon Publisher Services' DTBAdRequest: a bid request for the given slot sizes.
// There is no bid server, so each load reports a failure on the main looper.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public DTBAdRequest() {
    }

    public DTBAdRequest(Context context) {
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(final DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(new AdError("no bid for " + sizes.length + " sizes")));
    }
}
