// Stand-in for Amazon Publisher Services' DTBAdRequest: a bid request for the given slot sizes.
package com.amazon.device.ads;

import android.content.Context;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public DTBAdRequest() {
    }

    public DTBAdRequest(Context context) {
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }
}
