/*
 * Opens MainActivity from the launcher intent on the in-process backend and checks the tab shell:
 * the Home list loaded from the server, the stored ad image, tabs that hide fragments instead of
 * replacing them, exiting by pressing back twice, the hall tab's grid and intro video, the
 * no-network dialog, recreation, and teardown while requests are pending. Static state in
 * MainActivity and NetStateChangeReceiver is reset by reflection before each test so earlier tests
 * do not leak into it. TestSupport.settle in tearDown lets outstanding work finish before the next
 * test.
 */
package com.valronor.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valronor.universal.fragment.HomeFragment;
import com.valronor.universal.fragment.LiveFragment;
import com.valronor.universal.fragment.VideoFragment;
import com.valronor.universal.fragment.VideoWithSrtFragment;
import com.valronor.universal.receiver.NetStateChangeReceiver;
import com.valronor.universal.utils.PreferencesUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainActivityTest {

    /**
     * The shell opened before each test, already showing the Home list with server rows.
     */
    private MainActivity activity;

    @Before
    public void openApp() throws Exception {
        TestSupport.startServer();
        // The back-press flag is static; resetting it makes the first back press in backTwiceExits
        // show the toast instead of exiting.
        Field pressed = MainActivity.class.getDeclaredField("mBackKeyPressed");
        pressed.setAccessible(true);
        pressed.set(null, false);
        //the receiver's registrations outlive each test's application
        for (String name : new String[]{"contexts", "observers"}) {
            Field field = NetStateChangeReceiver.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Collection<?>) field.get(null)).clear();
        }
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // visible() attaches the window, so isShown checks in the tests give real answers.
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.home_list);
        // Every test starts only once the Home list has at least one row from the server.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Test
    public void startShowsHomeTabWithServerDataAndStoresAdImage() throws Exception {
        assertTrue(activity.findViewById(R.id.home_list).isShown());
        assertTrue(TestSupport.of(activity).toString(), TestSupport.of(activity).contains("高血压的诊断与分级"));
        // The ad is fetched directly from the server with type 1; the image the shell stored must
        // equal the reply's data field.
        String body = new OkHttpClient().newCall(new Request.Builder().url(ConfigURL.ADVERT)
                .post(new FormBody.Builder().add("type", "1").build()).build()).execute().body().string();
        String adImage = new JSONObject(body).getString("data");
        assertEquals(adImage, PreferencesUtils.getString(activity, ConfigURL.AD_IMAGE));
    }

    @Test
    public void tabSwitchingKeepsFragments() {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment home = manager.findFragmentById(R.id.main_fragment);
        // The Home fragment's view is kept so the test can show later that the same view instance
        // is shown again, not a rebuilt one.
        View homeView = home.getView();
        activity.findViewById(R.id.main_video_tab).performClick();
        // Two fragments after the tap means the video fragment was added and Home only hidden.
        TestSupport.waitFor(() -> manager.getFragments().size() == 2);
        Fragment video = manager.getFragments().get(1);
        assertTrue(video instanceof VideoFragment && video.isVisible());
        assertTrue(home.isHidden());

        activity.findViewById(R.id.main_home_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home instanceof HomeFragment && home.isVisible());
        assertSame(homeView, home.getView());
        assertTrue(video.isHidden());
        // Going back to Home adds no fragment.
        assertEquals(2, manager.getFragments().size());
    }

    @Test
    public void backTwiceExits() {
        activity.onBackPressed();
        // The first press only shows a toast that names the app and keeps the shell open; the
        // second press finishes it.
        assertEquals("再按一次退出" + activity.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hallTabShowsMemberGridAndIntroVideo() {
        activity.findViewById(R.id.main_hall_tab).performClick();
        TestSupport.waitFor(() -> TestSupport.of(activity).contains("精品视频"));
        Fragment live = activity.getSupportFragmentManager().getFragments().get(1);
        assertTrue(live instanceof LiveFragment && live.isVisible());
        GridView rights = activity.findViewById(R.id.member_rights);
        assertNotNull(rights);
        assertTrue(rights.isShown());
        // The member grid is expected to hold six entries.
        assertEquals(6, rights.getAdapter().getCount());
        assertTrue(TestSupport.of(activity).containsAll(Arrays.asList("极速下载", "医学视频极速下载", "V身份标志")));
        VideoView video = activity.findViewById(R.id.video_with_srt_video);
        assertTrue(video.isShown());
        // The intro video plays a raw resource through an android.resource URI built from the
        // package name and resource id.
        assertEquals("android.resource://com.valronor.universal/" + R.raw.course_introduction_1,
                shadowOf(video).getVideoURIString());
        assertTrue(TestSupport.of(activity).contains("欢迎观看课程介绍"));
    }

    @Test
    public void lostNetworkShowsDialogOnTheShell() {
        setNetwork(NetworkInfo.State.DISCONNECTED);
        // The dialog is shown on the shell itself, and reconnecting dismisses it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(TestSupport.of(dialog).contains("没有可以使用的网络，请先设置网络！"));
        setNetwork(NetworkInfo.State.CONNECTED);
        assertFalse(dialog.isShowing());
    }

    private static void setNetwork(NetworkInfo.State state) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The same constant name is used for the State and the DetailedState, which works for
        // CONNECTED and DISCONNECTED.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
        // The connectivity broadcast is what makes the receiver react, and idling the looper
        // delivers it.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void restoredShellShowsOnlyItsNewHomeTab() {
        // A second shell is opened and moved to the video tab; after recreation it must hold only
        // one fragment, a visible Home fragment.
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class).setup();
        shell.get().findViewById(R.id.main_video_tab).performClick();
        TestSupport.settle();
        shell.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = shell.get().getSupportFragmentManager().getFragments();
        assertEquals(1, fragments.size());
        assertTrue(fragments.get(0) instanceof HomeFragment && fragments.get(0).isVisible());
        TestSupport.settle();
        shell.pause().stop().destroy();
    }

    @Test
    public void closingTheShellStopsTheSubtitlesAndDropsTheTabsLateReplies() throws Exception {
        // Logging in first makes the tabs send their user requests.
        TestSupport.login("13800000001", "123456");
        // a second shell, not yet drawn, whose tabs send their first requests and which closes before any reply
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        FragmentManager manager = shell.get().getSupportFragmentManager();
        // Each tab is tapped in turn, and executePendingTransactions adds its fragment at once, so
        // its first requests go out before the shell closes.
        for (int tab : new int[]{R.id.main_video_tab, R.id.main_image_text_tab, R.id.main_mine_tab, R.id.main_hall_tab}) {
            shell.get().findViewById(tab).performClick();
            manager.executePendingTransactions();
        }
        FragmentManager live = manager.getFragments().stream().filter(f -> f instanceof LiveFragment).findFirst().get()
                .getChildFragmentManager();
        live.executePendingTransactions();
        // The subtitle handler of the video fragment inside the hall tab is read by reflection; a
        // pending message with what 0 shows that subtitles are scheduled.
        Field field = VideoWithSrtFragment.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler subtitles = (Handler) field.get(live.findFragmentById(R.id.live_video));
        assertTrue(subtitles.hasMessages(0));

        shell.pause().stop().destroy();
        // Destroying the shell must remove the pending subtitle messages.
        assertFalse(subtitles.hasMessages(0));
        TestSupport.settle();
    }
}
