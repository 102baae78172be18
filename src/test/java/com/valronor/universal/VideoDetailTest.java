/*
 * Drives the app's video screens in Robolectric against the local backend that TestSupport starts.
 * Each test logs in or stays a guest, then fetches a video or collection payload with post and
 * hands that JSON to the activity through its intent. It then checks the result through tip
 * dialogs, TextView contents, toasts, started intents and player state. Every screen is launched
 * through start so that tearDown can destroy it. setUp clears the download manager's static field
 * and selects Wi-Fi. tearDown releases the shared video player and deletes the user's download
 * folder, so no test depends on state another leaves behind.
 */
package com.valronor.universal;

import static com.valronor.universal.TestSupport.click;
import static com.valronor.universal.TestSupport.of;
import static com.valronor.universal.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.valronor.universal.download.DownLoadService;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Video detail, collection detail, caching and the cached list, run as the app opens them (on a phone-sized screen). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class VideoDetailTest {

    /**
     * Download folder of the account that the cache tests log in as. tearDown deletes it
     * recursively, so a file one test downloads cannot satisfy the existence checks of another.
     */
    private static final File CACHE = new File(ConfigURL.BASE_DOWNLOAD_PATH + "/13800000001");
    /**
     * Static because the static helpers openVideo, openCollection and start add to it. tearDown
     * destroys each controller in it and then empties it.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Sets DownLoadService's static downLoadManager to null by reflection, so that no manager
        // from an earlier test, with its user and tasks, carries over into this one.
        Field field = DownLoadService.class.getDeclaredField("downLoadManager");
        field.setAccessible(true);
        field.set(null, null);
        // Wi-Fi is the default. The guest test switches to mobile data to get the data-usage
        // prompt before playback.
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        TestSupport.settle();
        // closes the screens so that the static receivers and activity list hold none of this test's
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
        // GSYVideoManager is a process-wide singleton, so its media player is released here.
        // Otherwise the next test's player could start from this test's state.
        GSYVideoManager.instance().releaseMediaPlayer();
        delete(CACHE);
    }

    @Test
    public void videoDetailPlaysLikesFollowsCollectsAndShares() throws Exception {
        JSONObject me = TestSupport.login("13800000002", "234567");
        // Opens video 1 as seen by this logged-in user. The expected texts are that video's data
        // as the backend serves it.
        VideoInfoActivity activity = openVideo(me, 1);
        List<String> texts = of(activity);
        assertTrue(texts.containsAll(List.of("高血压的诊断与分级", "张医生", "粉丝 1", "关注", "2", "1", "缓存",
                "简介", "PPT", "评论 2", "发布人：张医生")));
        // Playback starts asynchronously, so the test waits for the playing state instead of
        // asserting it at once.
        waitFor(() -> activity.detailPlayer.getCurrentState() == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING);

        // This user already likes video 1, so the first tap unlikes it (2 to 1) and the second
        // likes it again (1 to 2). Each count is read only after assertTip has idled long enough
        // for the tip's dismiss listener to update the screen.
        activity.findViewById(R.id.video_info_fabulous_ll).performClick();
        assertTip("已取消点赞");
        assertEquals("1", text(activity, R.id.video_info_fabulous_tv));
        activity.findViewById(R.id.video_info_fabulous_ll).performClick();
        assertTip("点赞成功");
        assertEquals("2", text(activity, R.id.video_info_fabulous_tv));

        // Following changes the button's label. Collecting raises the collection count to 2.
        activity.findViewById(R.id.video_info_follow).performClick();
        assertTip("关注成功");
        assertEquals("已关注", text(activity, R.id.video_info_follow));
        activity.findViewById(R.id.video_info_cang_ll).performClick();
        assertTip("收藏成功");
        assertEquals("2", text(activity, R.id.video_info_collection_tv));

        View root = activity.getWindow().getDecorView();
        // Tabs are chosen by their visible text. The PPT tab shows the page indicator of a
        // two-page deck, and the comment tab loads the video's comments.
        click(root, "PPT");
        waitFor(() -> of(activity).contains("第2页 / 共2页"));
        click(root, "评论 2");
        waitFor(() -> of(activity).contains("分级讲得很清楚"));

        // The share dialog stays open after the first target answers with a second dialog saying
        // its client is missing. The same decor view is then reused for the second target, whose
        // failure appears only as a toast once the main looper is idled.
        activity.findViewById(R.id.video_info_share_ll).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        click(share.getWindow().getDecorView(), "微信");
        assertTrue(of(ShadowDialog.getLatestDialog()).contains("请先安装微信客户端!"));
        click(share.getWindow().getDecorView(), "QQ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        // fullscreen, then back leaves fullscreen first
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Fullscreen adds the player as a second child of the content frame. The first back press
        // only removes it, and the second finishes the activity.
        activity.detailPlayer.getFullscreenButton().performClick();
        assertEquals(2, content.getChildCount());
        activity.onBackPressed();
        assertEquals(1, content.getChildCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void collectionDetailSwitchesVideoAndCollectionAndLikesTheShownVideo() throws Exception {
        JSONObject me = TestSupport.login("13800000003", "345678");
        // Collection 1, opened at its video 4, with user 2 as the video's owner.
        VideoCollectionInfoActivity activity = openCollection(me, 4, 1, 2);
        assertTrue(of(activity).containsAll(List.of("糖尿病基础 第一讲", "糖尿病基础课", "2个视频", "糖尿病基础 第二讲",
                "推荐视频集（1个）", "骨骼系统解剖")));
        waitFor(() -> activity.videoCollDetailPlayer.getCurrentState() == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING);

        // the second video of the collection: liked by this user, so a tap unlikes it
        itemClick(activity.findViewById(R.id.video_coll_info_coll_list), 1);
        // Switching videos is asynchronous, so the test waits for the new title before reading the
        // like count that the unlike then drops from 1 to 0.
        waitFor(() -> "糖尿病基础 第二讲".equals(text(activity, R.id.video_coll_info_title)));
        assertEquals("1", text(activity, R.id.video_coll_info_fabulous_tv));
        activity.findViewById(R.id.video_coll_info_fabulous_ll).performClick();
        assertTip("已取消点赞");
        assertEquals("0", text(activity, R.id.video_coll_info_fabulous_tv));
        // This video has no comments, so the comment tab shows its empty-state text.
        click(activity.getWindow().getDecorView(), "评论");
        waitFor(() -> of(activity).contains("暂无评论"));
        click(activity.getWindow().getDecorView(), "简介");

        // a recommended collection, then its second video
        itemClick(activity.findViewById(R.id.video_coll_info_recommend_lv), 0);
        // The recommended collection opens at its first video. Item 1 of the repopulated
        // collection list is then its second video.
        waitFor(() -> "骨骼系统解剖 上".equals(text(activity, R.id.video_coll_info_title)));
        itemClick(activity.findViewById(R.id.video_coll_info_coll_list), 1);
        waitFor(() -> "骨骼系统解剖 下".equals(text(activity, R.id.video_coll_info_title)));
    }

    @Test
    public void cacheAddsTaskOnTapOnlyAndTheCachedListPlaysTheFile() throws Exception {
        // This account's phone number names CACHE, so its downloads land under that folder.
        JSONObject me = TestSupport.login("13800000001", "123456");
        VideoInfoActivity activity = openVideo(me, 2);
        assertEquals("缓存", text(activity, R.id.video_info_download_tv));
        // The half-second pause gives any task that opening the screen might add time to appear.
        // The empty task list then shows that only the tap adds one.
        Thread.sleep(500);
        DownLoadService.getDownLoadManager().changeUser("13800000001");
        assertTrue(DownLoadService.getDownLoadManager().getAllTask().isEmpty());
        // The download is stored under FILETEMP and named after the video's title.
        File file = new File(CACHE, "FILETEMP/降压药物的合理使用.mp4");
        assertFalse(file.exists());

        // The tap adds the task and switches the label to the in-progress text. The test then
        // waits until the file exists on disk.
        activity.findViewById(R.id.video_info_download_ll).performClick();
        assertTip("已加入缓存列表");
        assertEquals("缓存中", text(activity, R.id.video_info_download_tv));
        waitFor(file::exists);

        // the collection screen's download lands in the same folder
        VideoCollectionInfoActivity coll = openCollection(me, 7, 2, 1);
        coll.findViewById(R.id.video_coll_info_download_ll).performClick();
        // The collection screen confirms its download with a dialog that points to the
        // cached-videos page.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && of(ShadowDialog.getLatestDialog()).contains("您可前往我的-缓存视频中观看"));

        LocalVideoListActivity list = start(Robolectric.buildActivity(LocalVideoListActivity.class));
        waitFor(() -> of(list).containsAll(List.of("降压药物的合理使用", "骨骼系统解剖 上")));
        ListView files = list.findViewById(R.id.local_video_list);
        // The list order is not assumed, so the row is picked by the item's name.
        int row = "降压药物的合理使用".equals(((DownloadInfo) files.getItemAtPosition(0)).getName()) ? 0 : 1;
        itemClick(files, row);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The player is started with the downloaded file's path as an extra.
        assertEquals(file.getPath(), intent.getStringExtra(ConfigURL.LOCAL_VIDEO_PATH));

        // Registers a 2000 ms duration with a 0 ms preparation delay for this path. This lets
        // Robolectric's shadow media player prepare the file, so SimplePlayer can reach the
        // playing state.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(file.getPath()), null), new ShadowMediaPlayer.MediaInfo(2000, 0));
        SimplePlayer player = start(Robolectric.buildActivity(SimplePlayer.class, intent));
        assertTrue(of(player).contains("降压药物的合理使用"));
        waitFor(() -> player.simplePlayer.getCurrentState() == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING);
    }

    @Test
    public void guestOnMobileDataIsAskedBeforePlayAndMustLogIn() throws Exception {
        // A guest (user_id and token "0") on mobile data.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        VideoInfoActivity activity = openVideo(null, 1);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(of(ask).contains("你当前正在使用移动网络，继续播放将消耗流量"));
        // The player stays idle until the user confirms in the prompt.
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_NORMAL, activity.detailPlayer.getCurrentState());
        click(ask.getWindow().getDecorView(), "继续播放");
        waitFor(() -> activity.detailPlayer.getCurrentState() == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING);
        // Follow, like and collect each ask a guest to log in, and the like count stays at 2.
        for (int id : new int[]{R.id.video_info_follow, R.id.video_info_fabulous_ll, R.id.video_info_cang_ll}) {
            activity.findViewById(id).performClick();
            assertTip("请您先登录");
        }
        assertEquals("2", text(activity, R.id.video_info_fabulous_tv));

        // The collection screen applies the same guest rule to its three buttons.
        VideoCollectionInfoActivity coll = openCollection(null, 4, 1, 2);
        for (int id : new int[]{R.id.video_coll_info_follow, R.id.video_coll_info_fabulous_ll, R.id.video_coll_info_cang_ll}) {
            coll.findViewById(id).performClick();
            assertTip("请您先登录");
        }
    }

    /**
     * Requests the video payload (type 5), passes it as the VIDEO_INFO extra, starts the screen,
     * and idles the main looper so that posted work runs before the views are read.
     */
    private static VideoInfoActivity openVideo(JSONObject me, int videoId) throws Exception {
        String data = post(ConfigURL.VIDEO, me, "type", "5", "video_id", "" + videoId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoInfoActivity.class)
                .putExtra(ConfigURL.VIDEO_INFO, data);
        VideoInfoActivity activity = start(Robolectric.buildActivity(VideoInfoActivity.class, intent));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Requests the collection payload (type 4) with the video, collection and owner ids, and
     * passes it plus the collection id to the screen.
     */
    private static VideoCollectionInfoActivity openCollection(JSONObject me, int videoId, int colleId, int userId) throws Exception {
        String data = post(ConfigURL.VIDEO_LIST, me, "type", "4", "video_id", "" + videoId, "colle_id", "" + colleId,
                "video_user_id", "" + userId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCollectionInfoActivity.class)
                .putExtra(ConfigURL.VIDEO_COLLECTION_INFO, data)
                .putExtra(ConfigURL.VIDEO_COLLECTION_ID, (Integer) colleId);
        VideoCollectionInfoActivity activity = start(Robolectric.buildActivity(VideoCollectionInfoActivity.class, intent));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static <T extends Activity> T start(ActivityController<T> controller) {
        // The controller is recorded before setup, so tearDown still destroys it if setup throws.
        started.add(controller);
        return controller.setup().get();
    }

    /** POSTs the form (with the user's id and token, or "0" for a guest) and returns the reply's data. */
    private static String post(String url, JSONObject me, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder()
                .add("user_id", me == null ? "0" : me.getString("id"))
                .add("token", me == null ? "0" : me.getString("token"));
        // kv holds alternating keys and values. An odd length makes kv[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // Runs the call synchronously and returns only the reply's "data" object as a string. A
        // reply without "data" makes getJSONObject throw JSONException.
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getJSONObject("data").toString();
    }

    /** Waits for the tip with this message, then lets it close (its dismiss listener updates the screen). */
    private static void assertTip(String message) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && of(ShadowDialog.getLatestDialog()).contains(message));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    private static void itemClick(AdapterView<?> view, int position) {
        // Idles first so the adapter holds the loaded rows. The row view is then built from the
        // adapter, and the position is passed as both position and id.
        shadowOf(Looper.getMainLooper()).idle();
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    private static void setNetwork(int type) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the shadow ConnectivityManager's active network with a connected, available
        // network of the given type (LTE subtype).
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
    }

    private static void delete(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory. listFiles
        // returns null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    @Test
    public void cachedListRescanDropsAFileGoneFromTheFolder() throws Exception {
        TestSupport.login("13800000001", "123456");
        // A file placed in the folder directly, with no download task behind it.
        File file = new File(CACHE, "FILETEMP/旧课.mp4");
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        LocalVideoListActivity list = start(Robolectric.buildActivity(LocalVideoListActivity.class));
        ListView files = list.findViewById(R.id.local_video_list);
        // The list shows files found in the folder, not only manager tasks, so it counts the file
        // placed there.
        assertEquals(1, files.getCount());
        file.delete();
        // a download that fails leaves the task list, and the screen rescans the folder
        DownLoadService.getDownLoadManager().addTask("无", ConfigURL.SERVER + "/files/none.mp4", "无.mp4");
        waitFor(() -> files.getCount() == 0);
    }
}
