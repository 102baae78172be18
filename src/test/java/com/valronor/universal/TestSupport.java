package com.valronor.universal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.valronor.universal.server.BackendServer;
import com.valronor.universal.utils.PreferencesUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Test helpers: the in-process server, waiting on the main looper, a stored login, window texts. */
public final class TestSupport {

    /** Starts the backend replacement (once per JVM), puts its store back to the seed and lets its clip play. */
    public static void startServer() {
        // Reset runs on every call, so each test starts from the same seed data.
        BackendServer.start();
        BackendServer.reset();
        // Registers a 2000 ms clip for the server's file so the shadow media player can prepare
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ConfigURL.SERVER + "/files/clip.mp4"),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // Uses a wall-clock limit, because replies come on server and OkHttp threads that the
        // looper clock does not drive.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the callbacks that reply threads have posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // Gives the background threads time between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no request is on its way, so that no reply lands in the next test's looper. */
    public static void settle() {
        // Both must hold: no OkGo call running and nothing left queued on the main looper.
        waitFor(() -> OkGo.client.dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Logs in through the server's LOGIN and stores the reply as the app does after a login. */
    public static JSONObject login(String mobile, String pass) throws Exception {
        Request request = new Request.Builder().url(ConfigURL.LOGIN)
                .post(new FormBody.Builder().add("mobile", mobile).add("pass", pass).build()).build();
        // Blocks on the test thread and bypasses the app's login screen.
        String body = new OkHttpClient().newCall(request).execute().body().string();
        JSONObject data = new JSONObject(body).getJSONObject("data");
        Context context = RuntimeEnvironment.getApplication();
        PreferencesUtils.putBoolean(context, ConfigURL.IS_LOGIN, true);
        PreferencesUtils.putString(context, ConfigURL.USER_INFO, data.toString());
        PreferencesUtils.putString(context, ConfigURL.USER_PHONE, mobile);
        // Returns the reply's data, whose token callers use to build URLs.
        return data;
    }

    public static List<String> of(Dialog dialog) {
        return of(dialog.getWindow().getDecorView());
    }

    public static List<String> of(Activity activity) {
        return of(activity.getWindow().getDecorView());
    }

    /**
     * Visible, non-empty texts in depth-first view order.
     */
    public static List<String> of(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** Clicks the first visible view whose text is {@code text}. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view with text " + text + " in " + of(root));
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // Hidden subtrees are skipped, so a hidden view with the same text is never clicked.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares against the CharSequence, so styled text also matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
