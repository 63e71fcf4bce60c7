package net.valsavik.mobile;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.c_2;
import android.arch.lifecycle.k;

public class ValsaVik_LifecycleAdapter implements c_2 {

    final ValsaVik target;

    ValsaVik_LifecycleAdapter(ValsaVik target) {
        this.target = target;
    }

    @Override
    public final void a(Lifecycle.Event event, boolean onAny, k logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.a("onAppBackground")) {
                target.onAppBackground();
            }
        } else if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.a("onAppForeground")) {
                target.onAppForeground();
            }
        }
    }
}
