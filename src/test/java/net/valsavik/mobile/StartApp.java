package net.valsavik.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import net.valsavik.mobile.server.BackendServer;
import net.valsavik.mobile.ui.SplashActivity;
import net.valsavik.mobile.ui.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README): `mvn -q test -Dtest=StartApp` runs the app in its host, Robolectric.
 * It does the host's part: the local backend on 127.0.0.1 as the api_url, the lifecycle provider,
 * the launch of SplashActivity and of each activity and service that the app starts, and the
 * user's taps on the tutorial's next button. It prints each screen (activity, title, visible
 * texts) and saves it as target/screen-N-Activity.png. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private int screens;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.setUpHost();
        BackendServer server = AppRun.startBackend(app);
        try {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
            while (true) {
                Intent service = shadowOf(app).getNextStartedService();
                if (service != null) {
                    System.out.println("Service started: " + service.getComponent().getShortClassName());
                    Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create();
                }
                AppRun.idleUntil(() -> false, 1000);
                Activity shown = screen.get();
                show(shown);
                for (int tap = 0; shown instanceof TutorialActivity && tap < 10
                        && shadowOf(shown).peekNextStartedActivity() == null; tap++) {
                    shown.findViewById(R.id.action_next).performClick();
                }
                AppRun.idleUntil(() -> shadowOf(shown).peekNextStartedActivity() != null, 5000);
                Intent next = shadowOf(shown).getNextStartedActivity();
                if (next == null) {
                    break;
                }
                // as the host does: the shown screen pauses, the next one comes up, then the first stops
                ActivityController<? extends Activity> previous = screen.pause();
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                previous.stop();
            }
        } finally {
            server.stop();
        }
    }

    private void show(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        System.out.println("Screen " + ++screens + ": " + activity.getClass().getSimpleName()
                + ", title \"" + activity.getTitle() + "\"" + texts);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", "screen-" + screens + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
