// Stand-in for Google Mobile Ads' MobileAds: SDK set-up, which contacts no ad server here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
        Log.i("Ads", "Mobile Ads stand-in: no ad server, every request is no fill");
    }
}
