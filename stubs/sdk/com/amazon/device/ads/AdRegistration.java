// Stand-in for Amazon Publisher Services' AdRegistration: SDK settings, kept and not used.
package com.amazon.device.ads;

public final class AdRegistration {
    private static boolean geoLocation;

    private AdRegistration() {
    }

    public static void useGeoLocation(boolean enabled) {
        geoLocation = enabled;
    }
}
