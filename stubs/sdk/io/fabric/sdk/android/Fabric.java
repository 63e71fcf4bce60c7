// Stand-in for Fabric: starts its kits; the crash-reporting kits here report nowhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        Log.i("Fabric", "Fabric stand-in: " + kits.length + " kit(s), crash reports stay on the device");
        return new Fabric();
    }
}
