/*
 * Exercises MainActivity's Home tab under Robolectric on a 360 x 780 dp screen: tabs built per
 * department, paging and refresh, auto-play, share-sheet actions, the follow panels and the login
 * redirects. setUp clears static state of DownLoadService and NetStateChangeReceiver by reflection
 * and sets Wi-Fi, since those statics live on between tests in one process. Most tests call open,
 * then settle to wait for the exact feed, and row to get a holder scrolled into view; nextStarted
 * and assertTip read what the app started or showed. tearDown destroys every activity, releases
 * all players and deletes the download folder.
 */
package com.valronor.universal;

import static com.valronor.universal.TestSupport.click;
import static com.valronor.universal.TestSupport.of;
import static com.valronor.universal.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.valronor.universal.adapter.RecommendVideoAdapter;
import com.valronor.universal.costom.EnhanceTabLayout;
import com.valronor.universal.download.DownLoadService;
import com.valronor.universal.fragment.HomeFragment;
import com.valronor.universal.holder.RecyclerItemNormalHolder;
import com.valronor.universal.model.FollowBean;
import com.valronor.universal.model.RecommendVideoBean;
import com.valronor.universal.model.VideoModel;
import com.valronor.universal.receiver.NetStateChangeReceiver;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.json.JSONArray;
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

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The Home tab as the app opens it (MainActivity's first tab) against the in-process server, on a phone-sized screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class HomeTabTest {

    /**
     * Download folder of user 13800000001, the account the caching test logs in as; tearDown
     * deletes it.
     */
    private static final File CACHE = new File(ConfigURL.BASE_DOWNLOAD_PATH + "/13800000001");
    /**
     * The first page of the 推荐 feed in order; 家庭血压计选购指南 is the ad at row 2.
     */
    private static final List<String> RECOMMEND = Arrays.asList("高血压的诊断与分级", "降压药物的合理使用", "家庭血压计选购指南",
            "冠心病的早期识别", "糖尿病基础 第一讲");

    private ActivityController<MainActivity> controller;
    /** A screen that MainActivity started and the test opened. */
    private ActivityController<?> screen;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Clears the static download manager so each test gets a fresh one.
        Field manager = DownLoadService.class.getDeclaredField("downLoadManager");
        manager.setAccessible(true);
        manager.set(null, null);
        // The receiver's static lists of contexts and observers are emptied, so only this test's
        // activities are registered.
        for (String name : new String[]{"contexts", "observers"}) {
            Field field = NetStateChangeReceiver.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Collection<?>) field.get(null)).clear();
        }
        // Wi-Fi by default, because ScrollCalculatorHelper starts a row only on Wi-Fi.
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        // finally still destroys the activities and deletes the cache when settle throws.
        try {
            TestSupport.settle();
        } finally {
            if (controller != null) {
                controller.pause().stop().destroy();
            }
            if (screen != null) {
                screen.pause().stop().destroy();
            }
            // Stops every player held by the library's shared manager.
            GSYVideoManager.releaseAllVideos();
            delete(CACHE);
        }
    }

    @Test
    public void feedTabsPagingRefreshAndAutoPlay() throws Exception {
        open();
        assertEquals(Arrays.asList("关注", "推荐", "高血压", "糖尿病", "冠心病"), tabTitles());
        // Index 1, 推荐, is selected when the tabs are first built.
        assertEquals(1, tabs().getSelectedTabPosition());
        settle(RECOMMEND);
        assertTrue(of(activity).containsAll(Arrays.asList("张医生", "高血压的诊断与分级", "降压药物的合理使用")));
        // row 0 starts by itself on Wi-Fi
        waitFor(() -> row(0).getPlayer().getCurrentState() == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING);

        // scrolled to rest with row 1's player at the screen centre: row 1 plays
        list.smoothScrollBy(0, row(0).itemView.getHeight() + 20);
        // Idling 2 s of looper time ends the smooth scroll and passes the 400 ms play delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> row(1).getPlayer().getCurrentState() == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING);

        // Load-more adds the second page: two items after the first five.
        pull(false);
        List<String> more = new ArrayList<>(RECOMMEND);
        more.addAll(Arrays.asList("糖尿病基础 第二讲", "医学继续教育课程报名"));
        settle(more);
        // A refresh brings back the first page only.
        pull(true);
        settle(RECOMMEND);

        List<String> diabetes = Arrays.asList("糖尿病基础 第一讲", "糖尿病基础 第二讲", "家庭血压计选购指南");
        // Tab 3 is 糖尿病, whose feed has three items; the load-more below adds none.
        tabs().getTabAt(3).select();
        settle(diabetes);
        pull(false);
        settle(diabetes);
        assertEquals("0", text(row(0).itemView, R.id.video_list_fabulous_number));
        // someone likes the first video; a refresh of the disease tab shows the new count in the same row
        post(ConfigURL.COMMENT, account("13800000003", "345678"), "type", "5", "video_id", "4");
        // The like went to the server directly with user 3's login, so only the refresh can show
        // it; row 0 then reads 1, so a refresh rebinds rows with new counts.
        pull(true);
        settle(diabetes);
        assertEquals("1", text(row(0).itemView, R.id.video_list_fabulous_number));

        activity.findViewById(R.id.home_search).performClick();
        Intent search = nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("1", search.getStringExtra(ConfigURL.SEARCH_TYPE));
    }

    @Test
    public void departmentChooserAndDiseasePopupRebuildTabsAndLoadOnce() throws Exception {
        JSONObject me = TestSupport.login("13800000003", "345678");
        // the first saved interest decides the department of the first build
        Request save = new Request.Builder().url(ConfigURL.INTEREST).post(RequestBody.create(MediaType.parse("application/json"),
                "{\"type\":\"2\",\"user_id\":\"3\",\"token\":\"" + me.getString("token") + "\",\"interest\":[12]}")).build();
        // Sent before open, so the first tab build already reads the saved interest; close
        // releases the response.
        new OkHttpClient().newCall(save).execute().close();
        open();
        assertEquals(Arrays.asList("关注", "推荐", "骨折", "阑尾炎"), tabTitles());
        settle(Arrays.asList("骨折的现场急救", "家庭血压计选购指南"));

        activity.findViewById(R.id.home_choose_department).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView classes = dialog.findViewById(R.id.choose_department_lv);
        GridView departments = dialog.findViewById(R.id.choose_department_gv);
        // The dialog fills in two steps: the classes, then class 0's departments.
        waitFor(() -> departments.getAdapter() != null && of(dialog).containsAll(Arrays.asList("临床医学", "基础医学", "内科", "外科")));
        // Class 1 (基础医学) replaces the grid with its own departments.
        itemClick(classes, 1);
        waitFor(() -> of(dialog).containsAll(Arrays.asList("解剖学", "生理学")) && !of(dialog).contains("内科"));
        // the user follows two people: the rebuilt tabs load the recommend feed once, with no follow items
        itemClick(departments, 0);
        // Picking a department closes the dialog at once.
        assertFalse(dialog.isShowing());
        waitFor(() -> tabTitles().equals(Arrays.asList("关注", "推荐", "骨骼系统", "神经系统")));
        // The rebuild selects 推荐 again.
        assertEquals(1, tabs().getSelectedTabPosition());
        settle(Arrays.asList("骨骼系统解剖 上", "骨骼系统解剖 下", "家庭血压计选购指南"));

        activity.findViewById(R.id.home_choose_department).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // 关闭 closes the dialog without changing the department.
        click(again.getWindow().getDecorView(), "关闭");
        assertFalse(again.isShowing());

        // the disease popup lists every tab and dims the window
        activity.findViewById(R.id.home_choose_disease).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The window is dimmed to alpha 0.4 while the popup shows; closing it restores 1.
        assertEquals(0.4f, activity.getWindow().getAttributes().alpha, 0.001);
        GridView cells = popup.getContentView().findViewById(R.id.choose_disease_gv);
        List<String> cellTexts = new ArrayList<>();
        for (int i = 0; i < cells.getAdapter().getCount(); i++) {
            // of gives the texts of each cell view; joined, the cells equal the tab titles in
            // order.
            cellTexts.addAll(of(cells.getAdapter().getView(i, null, cells)));
        }
        assertEquals(Arrays.asList("关注", "推荐", "骨骼系统", "神经系统"), cellTexts);
        // Cell 2 selects tab 2 (骨骼系统); settle checks it loaded one copy of its feed.
        itemClick(cells, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0.001);
        assertEquals(2, tabs().getSelectedTabPosition());
        settle(Arrays.asList("骨骼系统解剖 上", "骨骼系统解剖 下", "家庭血压计选购指南"));

        activity.findViewById(R.id.home_choose_disease).performClick();
        PopupWindow second = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's own close view dismisses it and restores the alpha as well.
        second.getContentView().findViewById(R.id.choose_disease_close).performClick();
        assertFalse(second.isShowing());
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0.001);
    }

    @Test
    public void recommendedPeopleWhenFollowingNobody() throws Exception {
        // User 2 follows no one, so the 关注 tab shows the recommended-people panel.
        TestSupport.login("13800000002", "234567");
        open();
        tabs().getTabAt(0).select();
        View panel = activity.findViewById(R.id.home_recommend_follow);
        AdapterView<?> people = activity.findViewById(R.id.home_recommend_follow_lv);
        ListView looking = activity.findViewById(R.id.home_recommend_list);
        // The list of authors to look at has two rows once its reply arrives.
        waitFor(() -> looking.getAdapter() != null && looking.getAdapter().getCount() == 2);
        assertTrue(panel.isShown());
        assertFalse(activity.findViewById(R.id.home_no_follow).isShown());
        // Each person cell gives name, follower count and follow button text, for 李老师, 张医生 and 王同学
        // in that order.
        assertEquals(Arrays.asList("李老师", "2 粉丝", "关注", "张医生", "1 粉丝", "关注", "王同学", "0 粉丝", "关注"), of(people));
        assertTrue(of(looking).containsAll(Arrays.asList("李老师", "冠心病的早期识别", "糖尿病基础 第一讲", "张医生",
                "高血压的诊断与分级", "降压药物的合理使用")));

        // follow 张医生 from the panel, then unfollow after the confirmation
        TextView follow = ((View) people.getChildAt(1)).findViewById(R.id.item_recommend_follow);
        // Cell 1 is 张医生.
        follow.performClick();
        assertTip("关注成功");
        assertEquals("已关注", follow.getText().toString());
        follow.performClick();
        // Unfollowing asks first; 确定 confirms.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTip("已取消关注");
        assertEquals("关注", follow.getText().toString());

        // getView with no recycled view builds a fresh row from the adapter's item.
        View person = looking.getAdapter().getView(1, null, looking);
        person.findViewById(R.id.recommend_list_follow).performClick();
        assertTip("关注成功");
        assertEquals("已关注", text(person, R.id.recommend_list_follow));

        people.getChildAt(0).findViewById(R.id.item_recommend_follow_image).performClick();
        // The head image starts HomePageActivity for that person.
        Intent page = nextStarted();
        assertEquals(HomePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("李老师", new JSONObject(page.getStringExtra(ConfigURL.HOME_PAGE_DATA)).getJSONObject("user").getString("title"));
        person.findViewById(R.id.recommend_list_images).performClick();
        page = nextStarted();
        assertEquals("张医生", new JSONObject(page.getStringExtra(ConfigURL.HOME_PAGE_DATA)).getJSONObject("user").getString("title"));
        person.findViewById(R.id.recommend_list_video_image2).performClick();
        // The second preview image starts VideoInfoActivity for that video.
        Intent video = nextStarted();
        assertEquals(VideoInfoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("降压药物的合理使用", new JSONObject(video.getStringExtra(ConfigURL.VIDEO_INFO)).getString("title"));
    }

    @Test
    public void feedRowOpensFollowsLikesCollectsAndOpensAds() throws Exception {
        // User 3 follows 张医生 and has liked and collected row 0's video, as the texts and tips
        // below show.
        TestSupport.login("13800000003", "345678");
        open();
        settle(RECOMMEND);
        View row = row(0).itemView;
        assertEquals("已关注", text(row, R.id.video_list_is_follow));
        assertEquals("2", text(row, R.id.video_list_fabulous_number));
        assertEquals("1", text(row, R.id.video_list_collec_number));
        assertEquals("2", text(row, R.id.video_list_comment_number));

        row.findViewById(R.id.video_list_head_image).performClick();
        Intent page = nextStarted();
        assertEquals(HomePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("张医生", new JSONObject(page.getStringExtra(ConfigURL.HOME_PAGE_DATA)).getJSONObject("user").getString("title"));
        row.findViewById(R.id.video_list_title).performClick();
        Intent video = nextStarted();
        assertEquals(VideoInfoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(1, new JSONObject(video.getStringExtra(ConfigURL.VIDEO_INFO)).getInt("id"));
        row.findViewById(R.id.video_list_comment).performClick();
        // The comment button starts the same video screen.
        assertEquals(VideoInfoActivity.class.getName(), nextStarted().getComponent().getClassName());

        row.findViewById(R.id.video_list_is_follow).performClick();
        // Unfollowing is confirmed in a dialog; following back needs none.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTip("已取消关注");
        assertEquals("关注", text(row, R.id.video_list_is_follow));
        row.findViewById(R.id.video_list_is_follow).performClick();
        assertTip("关注成功");
        assertEquals("已关注", text(row, R.id.video_list_is_follow));

        row.findViewById(R.id.video_list_fabulous).performClick();
        assertTip("已取消点赞");
        assertEquals("1", text(row, R.id.video_list_fabulous_number));
        // The check covers the icon's drawable resource as well as the count.
        assertEquals(R.mipmap.un_dianzan, shadowOf(row.findViewById(R.id.video_list_fabulous_cb).getBackground()).getCreatedFromResId());
        row.findViewById(R.id.video_list_fabulous).performClick();
        assertTip("点赞成功");
        assertEquals("2", text(row, R.id.video_list_fabulous_number));
        row.findViewById(R.id.video_list_collec).performClick();
        assertTip("已取消收藏");
        assertEquals("0", text(row, R.id.video_list_collec_number));
        assertEquals(R.mipmap.un_shoucang, shadowOf(row.findViewById(R.id.video_list_collec_cb).getBackground()).getCreatedFromResId());
        row.findViewById(R.id.video_list_collec).performClick();
        assertTip("收藏成功");
        assertEquals("1", text(row, R.id.video_list_collec_number));

        // Row 2 is the ad row, with its own views.
        View ad = row(2).itemView;
        assertEquals("家庭血压计选购指南", text(ad, R.id.video_list_title_ad));
        ad.findViewById(R.id.video_list_ad).performClick();
        Intent web = nextStarted();
        assertEquals(PublicWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ConfigURL.IMAGE_TEXT_AD_URL + "id=1", web.getStringExtra(ConfigURL.PUBLIC_WEB_INFO));

        // 糖尿病基础 第一讲 belongs to a collection: its title opens the collection screen
        row(4).itemView.findViewById(R.id.video_list_title).performClick();
        // Row 4's title starts the collection screen with collection 1.
        Intent collection = nextStarted();
        assertEquals(VideoCollectionInfoActivity.class.getName(), collection.getComponent().getClassName());
        assertEquals(1, collection.getIntExtra(ConfigURL.VIDEO_COLLECTION_ID, 0));
        assertEquals("糖尿病基础课", new JSONObject(collection.getStringExtra(ConfigURL.VIDEO_COLLECTION_INFO))
                .getJSONObject("colle").getString("title"));
    }

    @Test
    public void shareSheetLoopsPlaysAudioOnlyAndKeepsPlayingInTheBackground() throws Exception {
        open();
        settle(RECOMMEND);
        RecyclerItemNormalHolder holder = row(0);
        waitFor(() -> holder.getPlayer().getCurrentState() == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING);

        // loop: the clip (2 s) starts again when it ends
        Dialog sheet = openSheet(holder);
        ((CheckBox) sheet.findViewById(R.id.share_video_loop)).performClick();
        sheet.findViewById(R.id.share_view_cancel).performClick();
        assertFalse(sheet.isShowing());
        // The clip is 2 s, so after 3 s of looper time a playing state means it started over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> holder.getPlayer().getCurrentState() == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING);
        // The loop box is still ticked when the sheet is opened again.
        assertTrue(((CheckBox) openSheet(holder).findViewById(R.id.share_video_loop)).isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.share_view_cancel).performClick();

        // audio only: the audio player takes the row's place and plays at once; unchecked, the video is back
        Dialog audio = openSheet(holder);
        // Ticking the audio box closes the sheet by itself.
        CheckBox audioBox = audio.findViewById(R.id.share_video_audio);
        assertEquals("音频播放", audioBox.getText().toString());
        audioBox.performClick();
        assertFalse(audio.isShowing());
        // A second player inside the same row takes over.
        GSYBaseVideoPlayer audioPlayer = holder.itemView.findViewById(R.id.video_item_player1_audio);
        assertFalse(holder.getPlayer().isShown());
        assertTrue(audioPlayer.isShown());
        waitFor(() -> audioPlayer.getCurrentState() == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING);
        CheckBox exit = openSheet(holder).findViewById(R.id.share_video_audio);
        assertEquals("退出音频播放", exit.getText().toString());
        // Unticking brings the video player back.
        exit.performClick();
        assertTrue(holder.getPlayer().isShown());
        assertFalse(audioPlayer.isShown());

        // another bottom tab pauses the feed, unless background play is on
        holder.getPlayer().startPlayLogic();
        // The row's video is started again before the tab checks.
        waitFor(() -> holder.getPlayer().getCurrentState() == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING);
        // Leaving the Home tab pauses the row; coming back resumes it.
        activity.findViewById(R.id.main_video_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_PAUSE, holder.getPlayer().getCurrentState());
        activity.findViewById(R.id.main_home_tab).performClick();
        waitFor(() -> holder.getPlayer().getCurrentState() == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING);
        Dialog back = openSheet(holder);
        ((CheckBox) back.findViewById(R.id.share_video_back_play)).performClick();
        // With background play ticked, leaving the tab keeps the row playing.
        back.findViewById(R.id.share_view_cancel).performClick();
        activity.findViewById(R.id.main_video_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_PLAYING, holder.getPlayer().getCurrentState());
    }

    @Test
    public void shareSheetSharesToWeChatAndQq() throws Exception {
        open();
        settle(RECOMMEND);
        RecyclerItemNormalHolder holder = row(0);
        Dialog sheet = openSheet(holder);
        // Both WeChat targets show the install prompt while WeChat is absent and leave the sheet
        // open.
        for (int id : new int[]{R.id.share_video_wechat, R.id.share_video_wechat_quan}) {
            sheet.findViewById(id).performClick();
            assertTrue(of(ShadowDialog.getLatestDialog()).contains("请先安装微信客户端!"));
            assertTrue(sheet.isShowing());
        }
        // The QQ share fails here with a toast, and the sheet closes.
        sheet.findViewById(R.id.share_video_qq).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
        Dialog qzone = openSheet(holder);
        qzone.findViewById(R.id.share_video_qqz).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(qzone.isShowing());

        // A package named com.tencent.mm registered with the package-manager shadow makes WeChat
        // count as installed, so the moments target closes the sheet instead of prompting.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        Dialog friends = openSheet(holder);
        friends.findViewById(R.id.share_video_wechat_quan).performClick();
        assertFalse(friends.isShowing());
    }

    @Test
    public void shareSheetCachesOnlyWhenTickedAndCollects() throws Exception {
        TestSupport.login("13800000001", "123456");
        open();
        settle(RECOMMEND);
        RecyclerItemNormalHolder holder = row(1);
        // The cache path: the user's folder, FILETEMP, then the title with .mp4.
        File file = new File(CACHE, "FILETEMP/降压药物的合理使用.mp4");
        // opening the sheet only asks the download manager
        Dialog sheet = openSheet(holder);
        // Opening the sheet must not start a download, so the box still reads 缓存.
        CheckBox cache = sheet.findViewById(R.id.share_video_download);
        assertEquals("缓存", cache.getText().toString());
        // Half a second in which a download started by the sheet alone would have appeared.
        Thread.sleep(500);
        // changeUser selects this user's tasks before they are read.
        DownLoadService.getDownLoadManager().changeUser("13800000001");
        assertTrue(DownLoadService.getDownLoadManager().getAllTask().isEmpty());
        assertFalse(file.exists());

        cache.performClick();
        assertTip("已加入缓存列表");
        assertFalse(sheet.isShowing());
        // Ticking the box downloads the file for real.
        waitFor(file::exists);
        CheckBox cached = openSheet(holder).findViewById(R.id.share_video_download);
        assertEquals("已缓存", cached.getText().toString());
        // A cached video's box reads 已缓存 and cannot be tapped.
        assertFalse(cached.isClickable());

        CheckBox collect = ShadowDialog.getLatestDialog().findViewById(R.id.share_video_collection);
        assertEquals("收藏", collect.getText().toString());
        collect.performClick();
        assertTip("收藏成功");
        // Collecting from the sheet updates the row's count too.
        assertEquals("1", text(holder.itemView, R.id.video_list_collec_number));
    }

    @Test
    public void playingRowIsRecordedInHistory() throws Exception {
        JSONObject me = TestSupport.login("13800000001", "123456");
        // on mobile data row 0 does not start by itself, and nothing is recorded
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // Mobile data is set before open.
        open();
        settle(RECOMMEND);
        assertEquals(GSYBaseVideoPlayer.CURRENT_STATE_NORMAL, row(0).getPlayer().getCurrentState());
        // User 1 has two history records before anything plays.
        assertEquals(2, new JSONArray(post(ConfigURL.HISTORY, me, "type", "1")).length());
        // Started by hand, since nothing starts by itself on mobile data.
        row(0).getPlayer().startPlayLogic();
        waitFor(() -> row(0).getPlayer().getCurrentState() == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING);
        // the newest record comes first
        waitFor(() -> {
            try {
                JSONArray history = new JSONArray(post(ConfigURL.HISTORY, me, "type", "1"));
                // Three records, with video 1 (row 0) first.
                return history.length() == 3 && history.getJSONObject(0).getInt("id") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void followTabShowsFollowedPeopleAndTheStripOpensTheirFeed() throws Exception {
        TestSupport.login("13800000003", "345678");
        open();
        // Selecting 关注 loads user 3's follow feed.
        tabs().getTabAt(0).select();
        List<String> followed = Arrays.asList("高血压的诊断与分级", "降压药物的合理使用", "家庭血压计选购指南",
                "冠心病的早期识别", "糖尿病基础 第一讲");
        settle(followed);
        AdapterView<?> strip = activity.findViewById(R.id.home_follow_lv);
        assertTrue(strip.isShown());
        // Followed people show in the strip and the recommendation panel is hidden.
        assertFalse(activity.findViewById(R.id.home_recommend_follow).isShown());
        assertEquals(Arrays.asList("张医生", "李老师"), of(strip));
        // a refresh reloads the first page of the follow tab
        pull(true);
        settle(followed);
        assertEquals(Arrays.asList("张医生", "李老师"), of(strip));
        // so does a load-more
        pull(false);
        // Load-more keeps the first page only instead of adding one.
        settle(followed);

        // Strip cell 1 starts FollowPeopleActivity with a serialized FollowBean for 李老师, id 2.
        strip.performItemClick(strip.getChildAt(1), 1, 1);
        Intent intent = nextStarted();
        assertEquals(FollowPeopleActivity.class.getName(), intent.getComponent().getClassName());
        FollowBean bean = (FollowBean) intent.getSerializableExtra(ConfigURL.FOLLOW_PEOPLE_VIDEO_LIST);
        assertEquals(2, bean.getId().intValue());
        assertEquals("李老师", bean.getTitle());
    }

    @Test
    public void collectionScreenSharesToWeChatQqAndWeibo() throws Exception {
        TestSupport.login("13800000003", "345678");
        open();
        settle(RECOMMEND);
        row(4).itemView.findViewById(R.id.video_list_title).performClick();
        // The screen is built from the started intent and kept so tearDown destroys it.
        screen = Robolectric.buildActivity(VideoCollectionInfoActivity.class, nextStarted()).setup();
        ((Activity) screen.get()).findViewById(R.id.video_coll_info_share_ll).performClick();
        assertShareItemsAnswer(ShadowDialog.getLatestDialog());
    }

    @Test
    public void followedPersonFeedSharesToWeChatQqAndWeibo() throws Exception {
        TestSupport.login("13800000003", "345678");
        open();
        tabs().getTabAt(0).select();
        AdapterView<?> strip = activity.findViewById(R.id.home_follow_lv);
        // Waits until both strip cells are laid out.
        waitFor(() -> strip.getChildCount() > 1);
        strip.performItemClick(strip.getChildAt(1), 1, 1);
        screen = Robolectric.buildActivity(FollowPeopleActivity.class, nextStarted()).setup();
        ListView rows = ((Activity) screen.get()).findViewById(R.id.follow_people_lv);
        waitFor(() -> rows.getChildCount() > 1);
        // The share button of the second feed row.
        rows.getChildAt(1).findViewById(R.id.item_follow_people_share).performClick();
        assertShareItemsAnswer(ShadowDialog.getLatestDialog());
    }

    @Test
    public void guestIsSentToLoginFromEveryRowAndPanelAction() throws Exception {
        open();
        settle(RECOMMEND);
        View row = row(0).itemView;
        // Each of these six row actions sends a guest to LoginActivity.
        for (int id : new int[]{R.id.video_list_head_image, R.id.video_list_title, R.id.video_list_comment,
                R.id.video_list_is_follow, R.id.video_list_fabulous, R.id.video_list_collec}) {
            row.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
        // The like count is still 2, so no like was sent.
        assertEquals("2", text(row, R.id.video_list_fabulous_number));
        Dialog sheet = openSheet(row(0));
        // Collecting from the sheet also asks a guest to log in.
        sheet.findViewById(R.id.share_video_collection).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        sheet.findViewById(R.id.share_view_cancel).performClick();

        // a guest follows nobody: the follow tab shows the recommended people
        tabs().getTabAt(0).select();
        AdapterView<?> people = activity.findViewById(R.id.home_recommend_follow_lv);
        ListView looking = activity.findViewById(R.id.home_recommend_list);
        // Two authors in the list and three people in the strip.
        waitFor(() -> looking.getAdapter() != null && looking.getAdapter().getCount() == 2 && people.getChildCount() == 3);
        assertTrue(activity.findViewById(R.id.home_recommend_follow).isShown());
        View person = looking.getAdapter().getView(0, null, looking);
        // Five actions on the panel and a fresh author row, each sending a guest to LoginActivity.
        for (View view : new View[]{people.getChildAt(0).findViewById(R.id.item_recommend_follow_image),
                people.getChildAt(0).findViewById(R.id.item_recommend_follow), person.findViewById(R.id.recommend_list_images),
                person.findViewById(R.id.recommend_list_follow), person.findViewById(R.id.recommend_list_video_image1)}) {
            view.performClick();
            assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void feedRowBoundAgainKeepsFollowLikeAndCollect() throws Exception {
        TestSupport.login("13800000003", "345678");
        open();
        settle(RECOMMEND);
        View row = row(0).itemView;
        row.findViewById(R.id.video_list_is_follow).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTip("已取消关注");
        row.findViewById(R.id.video_list_fabulous).performClick();
        assertTip("已取消点赞");
        row.findViewById(R.id.video_list_collec).performClick();
        assertTip("已取消收藏");
        // the row is bound again (as after scrolling away and back): it shows the new state and goes on from it
        list.getAdapter().notifyItemChanged(0);
        // Rebinding row 0 shows 关注, 1 and 0 after the three undo taps.
        View again = row(0).itemView;
        assertEquals(Arrays.asList("关注", "1", "0"), Arrays.asList(text(again, R.id.video_list_is_follow),
                text(again, R.id.video_list_fabulous_number), text(again, R.id.video_list_collec_number)));
        // The rebound row starts from the unliked state, so the next tap likes.
        again.findViewById(R.id.video_list_fabulous).performClick();
        assertTip("点赞成功");
    }

    @Test
    public void recommendedPeopleBoundAgainKeepTheirFollow() throws Exception {
        TestSupport.login("13800000002", "234567");
        open();
        tabs().getTabAt(0).select();
        AdapterView<?> people = activity.findViewById(R.id.home_recommend_follow_lv);
        ListView looking = activity.findViewById(R.id.home_recommend_list);
        waitFor(() -> looking.getAdapter() != null && looking.getAdapter().getCount() == 2 && people.getChildCount() == 3);
        // Cell 2 is 王同学.
        people.getChildAt(2).findViewById(R.id.item_recommend_follow).performClick();
        assertTip("关注成功");
        looking.getAdapter().getView(1, null, looking).findViewById(R.id.recommend_list_follow).performClick();
        assertTip("关注成功");
        // bound again (as after scrolling), both rows offer to unfollow
        assertEquals("已关注", text(people.getAdapter().getView(2, null, people), R.id.item_recommend_follow));
        // A fresh view of author row 1 also reads 已关注.
        assertEquals("已关注", text(looking.getAdapter().getView(1, null, looking), R.id.recommend_list_follow));

        // an author with a single preview video: the empty second slot is not there to tap
        RecommendVideoBean one = new Gson().fromJson("{\"id\":2,\"title\":\"李老师\",\"video\":[{\"id\":3}]}", RecommendVideoBean.class);
        // INVISIBLE hides the second slot yet keeps its space in the row.
        View row = new RecommendVideoAdapter(activity, Arrays.asList(one)).getView(0, null, looking);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.recommend_list_video_image2).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    private void open() {
        // Starts MainActivity with the launcher's own intent, as the home screen would.
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // visible() attaches the window so views are measured and laid out, which row and isShown
        // need.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup().visible();
        activity = controller.get();
        list = activity.findViewById(R.id.home_list);
        // Returns once the first rows are bound.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // the storage-permission request
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    private TabLayout tabs() {
        // The tab strip inside the Home tab's EnhanceTabLayout.
        return ((EnhanceTabLayout) activity.findViewById(R.id.home_tabs)).getTabLayout();
    }

    private List<String> tabTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs().getTabCount(); i++) {
            titles.add(String.valueOf(tabs().getTabAt(i).getText()));
        }
        return titles;
    }

    /** Pulls the list down to refresh, or up to load more, once the last pull has settled. */
    private void pull(boolean down) {
        SmartRefreshLayout refresh = activity.findViewById(R.id.home_refresh);
        // Two seconds before the pull let the last one end; autoRefresh and autoLoadMore return
        // false while one is still running, and the assert catches that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(down ? refresh.autoRefresh() : refresh.autoLoadMore());
        // Two seconds after the pull for the listener and the animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The titles of the feed's items (HomeFragment's list, which the adapter shows). */
    @SuppressWarnings("unchecked")
    private List<String> feed() {
        try {
            // Reads HomeFragment's private dataList from the main_fragment container.
            HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
            Field field = HomeFragment.class.getDeclaredField("dataList");
            field.setAccessible(true);
            List<String> titles = new ArrayList<>();
            for (VideoModel model : (List<VideoModel>) field.get(home)) {
                titles.add(model.getTitle());
            }
            return titles;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the feed to hold these items, lets late replies arrive, and checks it still does and shows them. */
    private void settle(List<String> expected) throws InterruptedException {
        try {
            waitFor(() -> feed().equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, feed());
        }
        // The pause and idle let a duplicate reply land, which would break the equality; the
        // adapter count must match as well.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, feed());
        assertEquals(expected.size(), list.getAdapter().getItemCount());
    }

    private RecyclerItemNormalHolder row(int position) {
        // Scrolls first, since findViewHolderForAdapterPosition returns null for rows not laid
        // out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerItemNormalHolder holder = (RecyclerItemNormalHolder) list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder;
    }

    private Dialog openSheet(RecyclerItemNormalHolder holder) {
        holder.itemView.findViewById(R.id.video_list_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // A share_video_loop view shows the latest dialog is the share sheet and not a tip.
        assertNotNull(sheet.findViewById(R.id.share_video_loop));
        return sheet;
    }

    /** Taps 微信, 微博 and QQ in a share dialog, with neither WeChat nor Weibo installed and QQ failing. */
    private static void assertShareItemsAnswer(Dialog share) {
        // The install prompts come as separate dialogs, leaving the share dialog open.
        click(share.getWindow().getDecorView(), "微信");
        assertTrue(of(ShadowDialog.getLatestDialog()).contains("请先安装微信客户端!"));
        click(share.getWindow().getDecorView(), "微博");
        assertTrue(of(ShadowDialog.getLatestDialog()).contains("请先安装微博客户端!"));
        assertTrue(share.isShowing());
        click(share.getWindow().getDecorView(), "QQ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isShowing());
    }

    private Intent nextStarted() {
        Intent[] intent = new Intent[1];
        // Reads the start queue of the activity itself; getNextStartedActivity removes each intent
        // it returns.
        waitFor(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Waits for the tip with this message, then lets it close (its dismiss listener updates the screen). */
    private static void assertTip(String message) {
        // The tip must be the latest dialog, still showing, with this text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && of(ShadowDialog.getLatestDialog()).contains(message));
        // Three seconds let the tip close by itself and its dismiss listener run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void itemClick(AdapterView<?> view, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View child = view.getChildAt(position);
        // Uses the attached child when laid out, else a fresh view from the adapter.
        view.performItemClick(child != null ? child : view.getAdapter().getView(position, null, view), position, position);
    }

    /** POSTs the form (with the user's id and token) and returns the reply's data. */
    private static String post(String url, JSONObject me, String... kv) throws Exception {
        // id and token come from the login reply.
        FormBody.Builder form = new FormBody.Builder().add("user_id", me.getString("id")).add("token", me.getString("token"));
        // kv holds name-value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // Returns the reply's data field as text, array or object alike.
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).get("data").toString();
    }

    /** Another user's login reply (not stored in the app). */
    private static JSONObject account(String mobile, String pass) throws Exception {
        Request request = new Request.Builder().url(ConfigURL.LOGIN)
                .post(new FormBody.Builder().add("mobile", mobile).add("pass", pass).build()).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getJSONObject("data");
    }

    private static void setNetwork(int type) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active network of the given type reported as connected.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
    }

    private static void delete(File file) {
        // Children are deleted before their folder because File.delete removes only empty folders;
        // listFiles gives null for a plain file or a missing path.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    @Test
    public void pullsWaitForTheTabsAndARefreshEmptiesTheListAtOnce() throws Exception {
        // Built like open but without waiting for rows, so no tab exists yet when pullNow runs.
        Context context = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().visible();
        activity = controller.get();
        list = activity.findViewById(R.id.home_list);
        SmartRefreshLayout refresh = activity.findViewById(R.id.home_refresh);
        // before the first tabs arrive, refresh and load-more leave the first load to them
        assertEquals(0, tabs().getTabCount());
        pullNow(refresh, true);
        pullNow(refresh, false);
        settle(RECOMMEND);

        // a refresh empties the rows at once: scrolling before the reply reads none that is gone
        pullNow(refresh, true);
        // Scrolls 3000 px while the list is empty and the reply is outstanding.
        list.scrollBy(0, 3000);
        settle(RECOMMEND);
    }

    /** Runs the refresh (or load-more) listener at once, as the end of a pull does. */
    static void pullNow(SmartRefreshLayout refresh, boolean down) throws Exception {
        // Reads SmartRefreshLayout's private listener fields by reflection; package-private and
        // static so FeedTabsTest uses it too.
        Field field = SmartRefreshLayout.class.getDeclaredField(down ? "mRefreshListener" : "mLoadMoreListener");
        field.setAccessible(true);
        if (down) {
            ((OnRefreshListener) field.get(refresh)).onRefresh(refresh);
        } else {
            ((OnLoadMoreListener) field.get(refresh)).onLoadMore(refresh);
        }
    }
}
