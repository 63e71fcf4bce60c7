package net.valsavik.mobile;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import net.valsavik.mobile.commons.PreferenceStore;
import net.valsavik.mobile.server.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the host does for the app in tests: lifecycle provider, backend stand-in, main looper. */
public final class AppRun {

    private AppRun() {
    }

    /**
     * The manifest's lifecycle provider, which Robolectric does not create (its state is static),
     * and the audience counter's host pointed at this machine.
     */
    public static void setUpHost() {
        PreferenceStore.putString(RuntimeEnvironment.getApplication(), "wysistat_url", "http://127.0.0.1:1/images/");
        if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.INITIALIZED) {
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        }
    }

    /** Starts stubs/server on 127.0.0.1 and points the app's api_url setting at it. */
    public static BackendServer startBackend(Context context) throws Exception {
        BackendServer server = new BackendServer();
        PreferenceStore.putString(context, "api_url", "http://127.0.0.1:" + server.start(0) + "/api/");
        return server;
    }

    /** Runs the main looper, with real time for Volley's threads, until done or timeoutMs. */
    public static void idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * Waits for the next activity that `from` starts, checks its class and builds it from that intent.
     * System requests (the location permission's) name no component and are passed over.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) throws InterruptedException {
        return followed(from, expected).get();
    }

    /** As {@link #follow}, giving the activity's controller. */
    public static <T extends Activity> ActivityController<T> followed(Activity from, Class<T> expected) throws InterruptedException {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null, 10000);
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), next[0]);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup();
    }

    /** A list's rows as the text its adapter gives. */
    public static ArrayList<String> rows(ListView list) {
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(String.valueOf(list.getItemAtPosition(i)));
        }
        return rows;
    }
}
