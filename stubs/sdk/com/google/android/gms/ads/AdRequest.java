// Stand-in for Google Mobile Ads' AdRequest: the error code that the stand-ins report.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The ad server had no ad to give: the stand-ins answer every request with it. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }
}
