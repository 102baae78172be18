/*
 * Checks the Mine tab, the settings screen and logout, starting from the launcher intent on the
 * in-process backend. The opened list mimics the activity back stack: open pauses the top screen
 * and pushes a new controller, back closes the top and resumes the one below, and tearDown closes
 * whatever is left from the top down. A tile is tapped through tap and next, which require exactly
 * one started activity and hand back its intent. Files and folders made on disk are recorded in
 * created and deleted after each test, and the login state is set through TestSupport.login or by
 * writing preferences directly.
 */
package com.valronor.universal;

import static com.valronor.universal.TestSupport.click;
import static com.valronor.universal.TestSupport.of;
import static com.valronor.universal.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Jobs 34, 37, 10: the Mine tab, the settings screen and logout, from the app's start on the in-process server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MineTabTest {

    /**
     * Every tile on the Mine tab; while logged out, each one must lead to LoginActivity.
     */
    private static final int[] TILES = {R.id.mine_login, R.id.mine_inter_area, R.id.mine_watch_history,
            R.id.mine_local_video_number, R.id.mine_collection_video, R.id.mine_chat, R.id.mine_notice,
            R.id.mine_active_notice, R.id.mine_active_review, R.id.mine_my_active, R.id.mine_shop_helper,
            R.id.mine_my_points, R.id.mine_feed_back, R.id.mine_set_up};

    /**
     * Controllers in the order their screens were opened; the last one is the screen on top.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Files and folders made by a test; deleting them in reverse removes a file before its folder,
     * since File.delete fails on a folder that is not empty.
     */
    private final List<File> created = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // These collections are static, so they are emptied before each test.
        clear(ActivityCollector.class, "activities");
        clear(NetStateChangeReceiver.class, "contexts");
        clear(NetStateChangeReceiver.class, "observers");
    }

    @After
    public void tearDown() {
        TestSupport.settle();
        for (int i = opened.size() - 1; i >= 0; i--) {
            // Closed from the top down, as a back stack would be unwound.
            opened.get(i).close();
        }
        for (int i = created.size() - 1; i >= 0; i--) {
            created.get(i).delete();
        }
    }

    @Test
    public void loggedOutHeaderAndEveryTileGoesToLogin() {
        Activity main = openMine();
        assertTrue(of(main).containsAll(List.of("登录/注册", "点击登录", "登录后查看缓存视频")));
        assertFalse(of(main).contains("个人中心"));
        // The avatar view has a background image even when no user is logged in.
        assertNotNull(main.findViewById(R.id.mine_user_image).getBackground());
        for (int tile : TILES) {
            Intent next = tap(main, tile);
            // The assertion message is the tile's resource entry name, so a failure says which
            // tile went elsewhere.
            assertEquals(app.getResources().getResourceEntryName(tile),
                    LoginActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void loggedInShowsProfileCountsAdAndOpensEachScreen() throws Exception {
        JSONObject me = TestSupport.login("13800000003", "345678");
        // Two cached video files make the tab show a cache count of two.
        cachedVideos("13800000003", 2);
        Activity main = openMine();
        // Waits until the profile texts are in place and both images show their expected centre
        // colour, which means they have finished loading.
        waitFor(() -> of(main).contains("个人中心") && of(main).contains("1个收藏视频")
                && colour(main, R.id.mine_ad) == 0xFF26A69A && colour(main, R.id.mine_user_image) == 0xFF43A047);
        assertTrue(of(main).containsAll(List.of("王同学", "关注2·粉丝0·获赞0", "个人中心", "2个缓存视频", "1个收藏视频")));

        // The query that the web tiles append: the logged-in user's id and the token returned by
        // the login.
        String query = "user_id=3&token=" + me.getString("token");
        screen(main, R.id.mine_login, ProfileActivity.class, R.string.profile_title);
        screen(main, R.id.mine_chat, ChatListActivity.class, R.string.chat_list_title);
        screen(main, R.id.mine_notice, NoticeActivity.class, R.string.notice_title);
        screen(main, R.id.mine_inter_area, InterAreaActivity.class, R.string.inter_area_title);
        screen(main, R.id.mine_watch_history, HistoryActivity.class, R.string.history_title);
        screen(main, R.id.mine_local_video_number, LocalVideoListActivity.class, R.string.local_video_title);
        screen(main, R.id.mine_collection_video, CollectionActivity.class, R.string.collection_title);
        // A title of 0 skips the title check for the settings screen.
        screen(main, R.id.mine_set_up, SetUpActivity.class, 0);
        web(main, R.id.mine_active_notice, ConfigURL.ACTIVE_URL + query + "&active_type=1", "活动公告");
        web(main, R.id.mine_active_review, ConfigURL.ACTIVE_URL + query + "&active_type=2", "活动回顾");
        web(main, R.id.mine_my_active, ConfigURL.ACTIVE_URL + query + "&active_type=3", "我的活动");
        web(main, R.id.mine_shop_helper, ConfigURL.SHOP_HELPER_URL + query, "商城助手");
        web(main, R.id.mine_my_points, ConfigURL.MY_POINTS_URL + query, "我的积分");
        web(main, R.id.mine_feed_back, ConfigURL.FEED_BACK_URL + query, "意见反馈");
    }

    @Test
    public void settingsShowVersionClearCacheAndOpenAboutUsAndProfile() throws Exception {
        JSONObject me = TestSupport.login("13800000001", "123456");
        Activity main = openMine();
        // images loaded, so Glide writes no more to the cache while it is measured
        waitFor(() -> colour(main, R.id.mine_ad) == 0xFF26A69A && colour(main, R.id.mine_user_image) == 0xFF1E88E5);
        File junk = new File(app.getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            // A 3 KB file in the cache folder gives the clear-cache action something to remove.
            out.write(new byte[3 * 1024]);
        }
        created.add(junk);
        Activity setUp = open(tap(main, R.id.mine_set_up));
        TextView cache = setUp.findViewById(R.id.set_up_cache_number);
        assertEquals("V1.0", ((TextView) setUp.findViewById(R.id.set_up_version)).getText().toString());
        // The cache size must read like 3.00KB: digits, a dot, exactly two decimals, then KB or
        // MB.
        assertTrue(cache.getText().toString(), cache.getText().toString().matches("\\d+\\.\\d\\d(KB|MB)"));

        setUp.findViewById(R.id.set_up_clear_cache).performClick();
        tip("缓存已清除");
        // After clearing, the label reads 0K and the file is gone.
        assertEquals("0K", cache.getText().toString());
        assertFalse(junk.exists());

        setUp.findViewById(R.id.set_up_check_version).performClick();
        tip("已是最新版本");

        setUp.findViewById(R.id.set_up_about_us).performClick();
        Intent about = next();
        // The about-us URL already has a query, so the user id and token are appended with an
        // ampersand.
        String url = ConfigURL.ABOUT_US_URL + "&user_id=1&token=" + me.getString("token");
        assertEquals(url, about.getStringExtra(ConfigURL.PUBLIC_WEB_INFO));
        showsPage(open(about), url, "关于我们");

        setUp.findViewById(R.id.set_up_profile).performClick();
        Activity profile = open(next());
        assertTrue(profile instanceof ProfileActivity);
        assertTrue(of(profile).contains(profile.getString(R.string.profile_title)));
    }

    @Test
    public void logoutAfterConfirmReopensTheAppLoggedOut() throws Exception {
        TestSupport.login("13800000001", "123456");
        Activity main = openMine();
        waitFor(() -> of(main).contains("个人中心"));
        Activity setUp = open(tap(main, R.id.mine_set_up));

        setUp.findViewById(R.id.set_up_logout).performClick();
        // Tapping logout first shows a confirmation dialog; cancelling it keeps the login and the
        // settings screen.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(of(confirm).containsAll(List.of("温馨提示", "您是否确定退出？")));
        click(root(confirm), "取消");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertTrue(PreferencesUtils.getBoolean(app, ConfigURL.IS_LOGIN, false));
        assertFalse(setUp.isFinishing());

        setUp.findViewById(R.id.set_up_logout).performClick();
        click(root(ShadowDialog.getLatestDialog()), "确定");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferencesUtils.getBoolean(app, ConfigURL.IS_LOGIN, true));
        assertEquals("", PreferencesUtils.getString(app, ConfigURL.USER_INFO, null));
        // A confirmed logout clears the login flag and the user info but keeps the last phone
        // number.
        assertEquals("13800000001", PreferencesUtils.getString(app, ConfigURL.USER_PHONE, null));
        assertTrue(setUp.isFinishing() && main.isFinishing());

        // The restart opens MainActivity, whose Mine tab then shows the logged-out header and
        // sends tiles to login.
        Activity again = open(next());
        assertTrue(again instanceof MainActivity);
        again.findViewById(R.id.main_mine_tab).performClick();
        waitFor(() -> of(again).contains("登录/注册"));
        assertTrue(of(again).containsAll(List.of("点击登录", "登录后查看缓存视频")));
        assertFalse(of(again).contains("个人中心"));
        assertEquals(LoginActivity.class.getName(), tap(again, R.id.mine_set_up).getComponent().getClassName());
    }

    @Test
    public void loginFromMineReopensTheAppWithTheUser() {
        Activity main = openMine();
        Activity login = open(tap(main, R.id.mine_login));
        waitFor(() -> login.findViewById(R.id.login_sm_to_psw) != null);
        click(root(login), "密码登录");
        waitFor(() -> login.findViewById(R.id.login_psw_login) != null);
        ((EditText) login.findViewById(R.id.login_psw_phone)).setText("13800000002");
        ((EditText) login.findViewById(R.id.login_psw_pass)).setText("234567");
        click(root(login), "登录");
        tip("登录成功");
        // Two and a half seconds of looper time let the delayed restart after the tip run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(login.isFinishing() && main.isFinishing());

        Activity again = open(next());
        assertTrue(again instanceof MainActivity);
        again.findViewById(R.id.main_mine_tab).performClick();
        // Waits until the second user's profile texts and counts are on screen.
        waitFor(() -> of(again).contains("个人中心") && of(again).contains("0个收藏视频"));
        assertTrue(of(again).containsAll(List.of("李老师", "关注0·粉丝2·获赞2", "0个缓存视频")));
        assertEquals(SetUpActivity.class.getName(), tap(again, R.id.mine_set_up).getComponent().getClassName());
    }

    /** Opens the app as the launcher does and shows the Mine tab. */
    private Activity openMine() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = open(launcher);
        main.findViewById(R.id.main_mine_tab).performClick();
        // The tab's views appear only after the tap is handled, so the test waits until the
        // settings tile is shown.
        waitFor(() -> main.findViewById(R.id.mine_set_up) != null && main.findViewById(R.id.mine_set_up).isShown());
        return main;
    }

    /** Starts the screen of the intent on top of the current one, which pauses as it does on a device. */
    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) {
        // The top screen is paused only when it is not already finishing, as after a logout or
        // login that closes the screens.
        if (!opened.isEmpty() && !opened.get(opened.size() - 1).get().isFinishing()) {
            opened.get(opened.size() - 1).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                (Class<? extends Activity>) classOf(intent), intent).setup().visible();
        opened.add(controller);
        // MainActivity asks for the storage permission as it starts
        while (shadowOf(app).getNextStartedActivity() != null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller.get();
    }

    /** Taps the tile; the current screen starts exactly one activity, which is returned. */
    private Intent tap(Activity activity, int id) {
        // If the tap starts no activity, next returns null and the caller's next assertion fails.
        activity.findViewById(id).performClick();
        return next();
    }

    private Intent next() {
        // Idling runs whatever the click posted; the first recorded start is taken and no second
        // one may follow it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNull(shadowOf(app).peekNextStartedActivity());
        return intent;
    }

    /** The tile opens the screen with its title; back to the Mine tab afterwards. */
    private void screen(Activity main, int tile, Class<?> type, int title) {
        Intent intent = tap(main, tile);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen is opened on top of the Mine tab, checked, and then closed again by back.
        Activity screen = open(intent);
        if (title != 0) {
            assertTrue(of(screen).contains(screen.getString(title)));
        }
        back();
    }

    /** The tile opens PublicWebActivity on the URL, and the server answers it with the page of that title. */
    private void web(Activity main, int tile, String url, String title) throws Exception {
        Intent intent = tap(main, tile);
        assertEquals(PublicWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra(ConfigURL.PUBLIC_WEB_INFO));
        showsPage(open(intent), url, title);
        back();
    }

    private static void showsPage(Activity web, String url, String title) throws Exception {
        // The WebView is found anywhere under the screen's root; its last loaded URL must be the
        // tile's URL, and the same page fetched from the server must carry the given title.
        assertEquals(url, shadowOf(find(root(web), WebView.class)).getLastLoadedUrl());
        String html = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        assertTrue(html, html.contains("<title>" + title + "</title>"));
    }

    private void back() {
        // Removes and closes the top screen, then resumes the one below; this needs at least two
        // screens in the list.
        ActivityController<?> top = opened.remove(opened.size() - 1);
        top.close();
        opened.get(opened.size() - 1).resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Files in the user's cache folder, as caching a video leaves them. */
    private void cachedVideos(String phone, int count) throws Exception {
        // Builds the base download path, then the phone folder and FILETEMP under it, creating
        // each missing folder and recording it; parents are recorded before children, so the
        // reverse deletion removes children first.
        File dir = new File(ConfigURL.BASE_DOWNLOAD_PATH);
        for (String part : new String[]{phone, "FILETEMP"}) {
            if (!dir.exists()) {
                assertTrue(dir.mkdirs());
                created.add(dir);
            }
            dir = new File(dir, part);
        }
        if (!dir.exists()) {
            assertTrue(dir.mkdirs());
            created.add(dir);
        }
        for (int i = 0; i < count; i++) {
            File file = new File(dir, "mine_test_" + i + ".mp4");
            // createNewFile returns false if the file already exists, which fails the test instead
            // of counting an old file.
            assertTrue(file.createNewFile());
            created.add(file);
        }
    }

    /** The colour in the middle of the image shown by the view, or 0 while there is none. */
    private static int colour(Activity activity, int id) {
        // The drawable is drawn into a 20 by 20 bitmap and the pixel at (10, 10) is read, so any
        // scaling of the image does not matter.
        Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        if (drawable == null) {
            return 0;
        }
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 20, 20);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(10, 10);
    }

    private static void tip(String text) {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && of(dialog).contains(text);
        });
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded fails the test as an assertion error.
            throw new AssertionError(e);
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Searches depth first in child order and returns the first view of the type, or null if
        // there is none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        // field.get(null) only works for a static field; the collection is emptied in place.
        field.setAccessible(true);
        ((Collection<?>) field.get(null)).clear();
    }

    @Test
    public void aboutUsOnAFreshInstallAsksToLogIn() {
        // The settings screen is opened with no login stored, so about us must show the login tip
        // and start nothing.
        Activity setUp = open(new Intent(app, SetUpActivity.class));
        setUp.findViewById(R.id.set_up_about_us).performClick();
        tip("请您先登录");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tilesFollowALoginOrLogoutMadeOnAnotherScreen() throws Exception {
        Activity main = openMine();
        open(tap(main, R.id.mine_chat));
        // Logging in while the chat screen is on top must change where the chat tile leads once
        // the tab is back on top.
        TestSupport.login("13800000003", "345678");
        back();
        assertEquals(ChatListActivity.class.getName(), tap(main, R.id.mine_chat).getComponent().getClassName());
        open(tap(main, R.id.mine_set_up));
        // The same holds for a logout made by writing the preferences while the settings screen is
        // on top: the tile then leads to login again.
        PreferencesUtils.putBoolean(app, ConfigURL.IS_LOGIN, false);
        PreferencesUtils.putString(app, ConfigURL.USER_INFO, "");
        back();
        assertEquals(LoginActivity.class.getName(), tap(main, R.id.mine_chat).getComponent().getClassName());
    }
}
