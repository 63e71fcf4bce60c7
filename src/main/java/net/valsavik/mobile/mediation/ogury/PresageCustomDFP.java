package net.valsavik.mobile.mediation.ogury;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import io.presage.ads.PresageInterstitial;

/**
 * An adapter for Ogury Presage Interstitial ads, so that they can be mediated
 * through DFP.
 * 
 */
public class PresageCustomDFP implements CustomEventInterstitial {

	/**
	 * Ogury Presage Interstitial object
	 */
	private PresageInterstitial presageInterstitial;

	/**
	 * Ogury Presage CallBacks
	 */
	private PresageInterstitial.PresageInterstitialCallback presageInterstitialCallback = new PresageInterstitial.PresageInterstitialCallback() {

		/**
		 * An ad is available on the ad server
		 */
		@Override
		public void onAdAvailable() {
			Log.i("PRESAGE", "ad available");
		}

		/**
		 * There is no ad to be displayed
		 * 
		 */
		@Override
		public void onAdNotAvailable() {
			// Both "no ad" and any later error reach the mediation as ERROR_CODE_NO_FILL. The
			// listener is null until requestInterstitialAd sets it, so events before that are
			// dropped.
			if (mCustomlistener != null) {
				mCustomlistener
						.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				Log.i("PRESAGE", "no ad available");
			}
		}

		/**
		 * An ad is loaded and ready to be shown
		 */
		@Override
		public void onAdLoaded() {
			// Reporting the load tells the mediation it may now call showInterstitial.
			if (mCustomlistener != null) {
				mCustomlistener.onAdLoaded();
				Log.i("PRESAGE", "an ad in loaded, ready to be shown");
			}
		}

		/**
		 * return nothing, ad is displayed
		 * 
		 */
		@Override
		public void onAdDisplayed() {
			if (mCustomlistener != null) {
				mCustomlistener.onAdOpened();
				Log.i("PRESAGE", "ad displayed");
			}
		}

		/**
		 * return nothing, ad is closed
		 * 
		 */
		@Override
		public void onAdClosed() {
			if (mCustomlistener != null) {
				mCustomlistener.onAdClosed();
				Log.i("PRESAGE", "ad closed");
			}
		}

		/**
		 * The ad failed, reported to the mediation as no fill
		 * 
		 * @param errorCode
		 *            error code
		 */
		@Override
		public void onAdError(int errorCode) {
			// The Presage error code is only logged. The mediation always receives
			// ERROR_CODE_NO_FILL, whatever the code.
			if (mCustomlistener != null) {
				mCustomlistener
						.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				Log.i("PRESAGE", String.format("error with code %d", errorCode));
			}
		}
	};

	/**
	 * Mediation listener
	 * 
	 */
	private CustomEventInterstitialListener mCustomlistener;

	/**
	 * Request the ad
	 */
	@Override
	public void requestInterstitialAd(Context context,
			CustomEventInterstitialListener listener, String label,
			MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
		this.mCustomlistener = listener;
		// A null or empty label builds the interstitial without one. Any other label is passed to
		// the constructor.
		if (TextUtils.isEmpty(label)) {
			presageInterstitial = new PresageInterstitial(context);
		} else {
			presageInterstitial = new PresageInterstitial(context,
					label);
		}
		// The callback is attached before load(), so events raised by the load reach the mediation
		// listener.
		presageInterstitial.setPresageInterstitialCallback(presageInterstitialCallback);
		presageInterstitial.load();
	}

	/**
	 * Show Ad: make the ad appear
	 * 
	 */
	@Override
	public void showInterstitial() {
		if (presageInterstitial != null) {
			// show() runs only when canShow() is true. Otherwise the call does nothing and nothing
			// is reported to the mediation.
			if (presageInterstitial.canShow())
				presageInterstitial.show();
		}
	}

	/**
	 * Destroy the advert
	 *
	 */
	@Override
	public void onDestroy() {
		if (presageInterstitial != null) {
			presageInterstitial.destroy();
		}
		// Clearing the reference makes a later showInterstitial skip the destroyed ad through its
		// null check.
		presageInterstitial = null;
		presageInterstitialCallback = null;
	}

	/**
	 * Pause and resume are not forwarded to the interstitial.
	 */
	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {

	}

}
