/*
 * Routes process lifecycle events to ValsaVik: ON_STOP calls onAppBackground and ON_START calls
 * onAppForeground. When a logger is given, it must approve each call first.
 */
package net.valsavik.mobile;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class ValsaVik_LifecycleAdapter implements GeneratedAdapter {

    final ValsaVik target;

    ValsaVik_LifecycleAdapter(ValsaVik target) {
        this.target = target;
    }

    @Override
    public final void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // ValsaVik has no ON_ANY handler, so the pass made for ON_ANY does nothing.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            // The logger approves a given method once per event, so a handler is not run twice
            // when it is reached through more than one path.
            if (!hasLogger || logger.approveCall("onAppBackground", 1)) {
                target.onAppBackground();
            }
        } else if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onAppForeground", 1)) {
                target.onAppForeground();
            }
        }
    }
}
