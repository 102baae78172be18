package com.valronor.universal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valronor.universal.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

/**
 * The app's start (not a test; its name does not end in Test): starts the backend replacement, opens the launcher
 * activity through MyApplication as the home screen would, runs the main looper until the Home tab has its rows from
 * the server, taps the views named in -Dclick (id names, comma-separated, in order), then prints the texts on screen
 * and writes target/screenshots/launch.png.
 * Run: mvn -B -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false [-Dclick=main_mine_tab]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = open(intent);
        //首屏：首页列表从服务端加载出来
        RecyclerView list = activity.findViewById(R.id.home_list);
        // Waits at most 20 s for the Home rows. On timeout run returns without failing, so the
        // clicks and the screenshot still happen on whatever is shown.
        run(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 20000);
        // The condition is never true, so this always idles the full 1.5 s and lets late work such
        // as images and posted steps land before any tap.
        run(() -> false, 1500);

        // Without -Dclick this splits "" into one empty name, which the trim check skips.
        for (String name : System.getProperty("click", "").split(",")) {
            if (name.trim().isEmpty()) {
                continue;
            }
            View view = activity.findViewById(activity.getResources().getIdentifier(name.trim(), "id", activity.getPackageName()));
            System.out.println("click " + name + ": " + (view != null && view.performClick()));
            run(() -> false, 1500);
            //点开了新页面就接着在新页面上操作
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = open(next);
                run(() -> false, 1500);
            }
        }

        System.out.println("Screen " + activity.getClass().getName() + ":");
        for (String text : TestSupport.of(activity)) {
            System.out.println("  " + text);
        }
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height. open() calls visible(), which lays
        // out the decor view before this.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/launch.png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        // The intent must name a component. Both the launch intent and the started intents here
        // do.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** Runs the main looper until the condition holds or the time is up. */
    private static void run(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before each idle. The 20 ms real sleep lets the server threads
        // answer between idles.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
