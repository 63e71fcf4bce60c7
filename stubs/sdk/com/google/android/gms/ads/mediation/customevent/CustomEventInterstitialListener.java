// Stand-in for Google Mobile Ads' CustomEventInterstitialListener: what a mediation adapter reports.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClosed();
}
