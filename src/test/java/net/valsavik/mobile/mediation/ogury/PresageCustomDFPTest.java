/*
 * Requests an interstitial from PresageCustomDFP with an empty parameter string and null extras.
 * Each listener callback is recorded as text, and the test expects a single no-fill failure.
 */
package net.valsavik.mobile.mediation.ogury;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The Presage interstitial's callbacks reach the mediation listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PresageCustomDFPTest {

    @Test
    public void notAvailableReachesTheMediationAsNoFill() {
        final List<String> events = new ArrayList<>();
        PresageCustomDFP adapter = new PresageCustomDFP();
        adapter.requestInterstitialAd(RuntimeEnvironment.getApplication(), new CustomEventInterstitialListener() {
            @Override public void onAdLoaded() { events.add("loaded"); }
            @Override public void onAdFailedToLoad(int errorCode) { events.add("failed " + errorCode); }
            @Override public void onAdOpened() { events.add("opened"); }
            @Override public void onAdClosed() { events.add("closed"); }
        }, "", null, null);
        // Runs the main-looper tasks the request queued, so any callback it posts is recorded
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // nothing to show: showInterstitial reports nothing
        adapter.showInterstitial();
        // Neither call to showInterstitial, before or after onDestroy, may add an event.
        adapter.onDestroy();
        adapter.showInterstitial();
        // List.of compares order and size: exactly one event.
        assertEquals(List.of("failed " + AdRequest.ERROR_CODE_NO_FILL), events);
    }
}
