package com.valronor.universal;

import static com.valronor.universal.TestSupport.click;
import static com.valronor.universal.TestSupport.of;
import static com.valronor.universal.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valronor.universal.model.FollowBean;
import com.valronor.universal.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.yalantis.ucrop.UCrop;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Jobs 27-33, 35, 36: the user pages, opened as the app opens them, on the in-process server. */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {

    /**
     * The login reply for this test; its "id" and "token" go with every direct post and appear
     * inside the web URLs the pages are expected to build.
     */
    private JSONObject me;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // The pages under test run as this user, so expected URLs carry user_id=1 and this token.
        me = TestSupport.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        // Lets replies still in flight land here rather than inside the next test.
        TestSupport.settle();
    }

    @Test
    public void homePageShowsThreeTabsAndTogglesFollow() throws Exception {
        // HOME_PAGE_DATA carries the reply's "data" object as a JSON string, fetched here from the
        // server the page would otherwise have been opened with.
        String data = post(ConfigURL.HOME_PAGE, "people", "2").getJSONObject("data").toString();
        Activity page = Robolectric.buildActivity(HomePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class).putExtra(ConfigURL.HOME_PAGE_DATA, data)).setup().get();
        waitFor(() -> of(page).contains("冠心病的早期识别"));
        assertTrue(of(page).containsAll(List.of("李老师", "内分泌科讲师", "已关注", "糖尿病基础 第一讲")));

        // Switching tabs replaces the list, so the first tab's title must disappear, not stay
        // above the new rows.
        click(page.findViewById(R.id.home_page_tabs), "咨询");
        waitFor(() -> of(page).contains("糖尿病足的日常护理"));
        assertFalse(of(page).contains("冠心病的早期识别"));
        clickRow(page.findViewById(R.id.homepage_journ_lv), 0);
        Intent web = waitStarted(page);
        assertEquals(PublicWebActivity.class.getName(), web.getComponent().getClassName());
        // Built from article id 2 and the logged-in user, e.g. "...id=2&user_id=1&token=<token>".
        assertEquals(ConfigURL.IMAGE_TEXT_INFO_URL + "id=2&user_id=1&token=" + me.getString("token"),
                web.getStringExtra(ConfigURL.PUBLIC_WEB_INFO));

        click(page.findViewById(R.id.home_page_tabs), "合集");
        waitFor(() -> of(page).contains("糖尿病基础课"));
        click(page.findViewById(R.id.home_page_tabs), "视频");
        clickRow(page.findViewById(R.id.homepage_video_lv), 0);
        Intent video = waitStarted(page);
        assertEquals(VideoInfoActivity.class.getName(), video.getComponent().getClassName());
        // Row 0 of this page's video tab is video 3.
        assertEquals(3, new JSONObject(video.getStringExtra(ConfigURL.VIDEO_INFO)).getInt("id"));

        TextView followBtn = page.findViewById(R.id.home_page_follow_btn);
        followBtn.performClick();
        // Unfollowing asks for confirmation first; following again does not.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        tip("已取消关注");
        // The button text changes only once the tip closes, so its timer must run out before the
        // text is read.
        tipClosed();
        assertEquals("关注", followBtn.getText().toString());
        // Checks that the server stored the unfollow, not just that the label changed.
        assertFalse(post(ConfigURL.HOME_PAGE, "people", "2").getJSONObject("data").getJSONObject("user").getBoolean("follow_type"));
        followBtn.performClick();
        tip("关注成功");
        tipClosed();
        assertEquals("已关注", followBtn.getText().toString());

        page.findViewById(R.id.home_page_fans_ll).performClick();
        // These taps start their screen directly, so the intent is already queued and no wait is
        // needed.
        Intent fans = shadowOf(page).getNextStartedActivity();
        assertEquals(FansFollowActivity.class.getName(), fans.getComponent().getClassName());
        // FANS_FOLLOW_TYPE "1" opens the fans list and "2" opens the following list, as the titles
        // in the next test show.
        assertEquals("2", fans.getStringExtra(ConfigURL.FANS_FOLLOW_PEOPLE));
        assertEquals("1", fans.getStringExtra(ConfigURL.FANS_FOLLOW_TYPE));
        page.findViewById(R.id.home_page_chat_btn).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals("2", chat.getStringExtra(ConfigURL.CHAT_INFO_ID));
        assertEquals("李老师", chat.getStringExtra(ConfigURL.CHAT_INFO_TITLE));
    }

    @Test
    public void fansAndFollowingListsToggleFollow() throws Exception {
        Activity fans = open(FansFollowActivity.class, new Intent()
                .putExtra(ConfigURL.FANS_FOLLOW_PEOPLE, "2").putExtra(ConfigURL.FANS_FOLLOW_TYPE, "1"));
        waitFor(() -> of(fans).contains("王同学"));
        // Exact equality pins both the order of the texts and that nothing else is shown.
        assertEquals(List.of("返回", "粉丝", "张医生", "王同学", "关注"), of(fans));
        click(fans.getWindow().getDecorView(), "关注");
        tip("关注成功");
        tipClosed();
        assertEquals(List.of("返回", "粉丝", "张医生", "王同学", "已关注"), of(fans));

        Activity following = open(FansFollowActivity.class, new Intent()
                .putExtra(ConfigURL.FANS_FOLLOW_PEOPLE, "3").putExtra(ConfigURL.FANS_FOLLOW_TYPE, "2"));
        waitFor(() -> of(following).contains("李老师"));
        assertEquals(List.of("返回", "关注", "张医生", "李老师", "已关注"), of(following));
    }

    @Test
    public void followedPersonFeedFollowsLikesAndOpensHomePage() throws Exception {
        // 首页关注栏的数据：VIDEO type 1 的 user，按 HomeFragment 的方式解析后整个放进 Intent
        String user = post(ConfigURL.VIDEO, "type", "1", "count", "0", "advernum", "0")
                .getJSONObject("data").getJSONArray("user").getJSONObject(0).toString();
        FollowBean followBean = new Gson().fromJson(user, FollowBean.class);
        Activity feed = open(FollowPeopleActivity.class, new Intent().putExtra(ConfigURL.FOLLOW_PEOPLE_VIDEO_LIST, followBean));
        ListView list = feed.findViewById(R.id.follow_people_lv);
        // Waits until row 1, the video checked below, has been laid out.
        waitFor(() -> list.getChildCount() > 1);
        assertEquals("李老师", ((TextView) feed.findViewById(R.id.follow_people_title)).getText().toString());
        assertEquals("已关注", ((TextView) feed.findViewById(R.id.follow_people_follow)).getText().toString());

        View row = list.getChildAt(1);   // 视频 4：还没有点赞
        TextView likes = row.findViewById(R.id.item_follow_people_fabulous_number);
        assertEquals("0", likes.getText().toString());
        row.findViewById(R.id.item_follow_people_fabulous).performClick();
        tip("点赞成功");
        tipClosed();
        assertEquals("1", likes.getText().toString());

        feed.findViewById(R.id.follow_people_follow).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        tip("已取消关注");
        tipClosed();
        assertEquals("关注", ((TextView) feed.findViewById(R.id.follow_people_follow)).getText().toString());

        feed.findViewById(R.id.follow_people_homepage).performClick();
        Intent home = waitStarted(feed);
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("李老师", new JSONObject(home.getStringExtra(ConfigURL.HOME_PAGE_DATA)).getJSONObject("user").getString("title"));
    }

    @Test
    public void chatListOpensConversationThatSends() throws Exception {
        Activity chats = open(ChatListActivity.class, new Intent());
        waitFor(() -> of(chats).contains("李老师"));
        assertTrue(of(chats).contains("可以，稍后发给您。"));
        clickRow(chats.findViewById(R.id.chat_list_lv), 0);
        Intent open = shadowOf(chats).getNextStartedActivity();
        assertEquals(ChatInfoActivity.class.getName(), open.getComponent().getClassName());

        Activity chat = Robolectric.buildActivity(ChatInfoActivity.class, open).setup().get();
        waitFor(() -> of(chat).contains("可以，稍后发给您。"));
        assertTrue(of(chat).containsAll(List.of("李老师", "张医生您好，上次的课件可以分享一下吗？")));
        View send = chat.findViewById(R.id.send);
        send.performClick();   // 空消息不发送
        // Runs any queued work, so a send that had been started would already have reached the
        // server.
        idle();
        // The conversation with user 2 holds 2 messages before the send and 3 after it.
        assertEquals(2, post(ConfigURL.NEWS, "type", "1", "proposal_id", "2").getJSONArray("data").length());

        EditText input = chat.findViewById(R.id.input_text);
        input.setText("课件已发");
        send.performClick();
        waitFor(() -> input.getText().length() == 0);   // 发送成功才清空
        assertTrue(of(chat.findViewById(R.id.msg_recycler_view)).contains("课件已发"));
        assertEquals(3, post(ConfigURL.NEWS, "type", "1", "proposal_id", "2").getJSONArray("data").length());
    }

    @Test
    public void noticesListAndOpenTheirPage() throws Exception {
        Activity notices = open(NoticeActivity.class, new Intent());
        ListView list = notices.findViewById(R.id.notice_lv);
        // Exactly two notices; only the first has an enter button.
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(of(notices).containsAll(List.of("平台上线公告", "系统维护通知", "3月20日凌晨系统维护两小时。")));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.item_notice_enter).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.item_notice_enter).getVisibility());

        list.getChildAt(0).findViewById(R.id.item_notice_enter).performClick();
        Intent page = waitStarted(notices);
        assertEquals(PublicWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ConfigURL.NOTICE_INFO_URL + "id=1&user_id=1&token=" + me.getString("token"),
                page.getStringExtra(ConfigURL.PUBLIC_WEB_INFO));
    }

    @Test
    public void historyListsWatchedVideosAndOpensOne() throws Exception {
        Activity history = open(HistoryActivity.class, new Intent());
        waitFor(() -> of(history).contains("骨折的现场急救"));
        // The exact list pins the order of the watched videos.
        assertEquals(List.of("返回", "观看历史", "编辑", "骨折的现场急救", "冠心病的早期识别"), of(history));
        click(history.getWindow().getDecorView(), "编辑");
        // Edit mode turns the "编辑" label into "取消", and a row tap still opens the video.
        assertTrue(of(history).contains("取消"));
        clickRow(history.findViewById(R.id.history_lv), 1);
        Intent video = waitStarted(history);
        assertEquals(VideoInfoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(3, new JSONObject(video.getStringExtra(ConfigURL.VIDEO_INFO)).getInt("id"));
    }

    @Test
    public void collectionListsCollectedVideosAndOpensOne() throws Exception {
        Activity collection = open(CollectionActivity.class, new Intent());
        ListView list = collection.findViewById(R.id.collection_lv);
        waitFor(() -> of(collection).contains("冠心病的早期识别"));
        // The row count must match the count the server returns as "data".
        assertEquals(post(ConfigURL.COLLECTION, "type", "1").getInt("data"), list.getCount());
        clickRow(list, 0);
        Intent video = waitStarted(collection);
        assertEquals(VideoInfoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(3, new JSONObject(video.getStringExtra(ConfigURL.VIDEO_INFO)).getInt("id"));
    }

    @Test
    public void profileLoadsEditsUploadsAndSubmits() throws Exception {
        Activity profile = open(ProfileActivity.class, new Intent());
        waitFor(() -> of(profile).contains("张医生"));
        // The phone number is shown masked, with four middle digits hidden.
        assertTrue(of(profile).containsAll(List.of("张明", "男", "心内科医生，专注高血压防治", "138****0001")));

        profile.findViewById(R.id.profile_nickname).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        // The dialog's input is found by type, as the first EditText in depth-first order.
        findEditText(input.getWindow().getDecorView()).setText("张主任");
        click(input.getWindow().getDecorView(), "确定");
        profile.findViewById(R.id.profile_sex).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "女");

        // 头像：相册 -> 1:1 裁剪 -> 上传
        File picked = new File(profile.getCacheDir(), "picked.jpeg");
        // The album result must point at a real image file.
        writeJpeg(picked);
        Intent crop = pickPhoto(profile, picked);
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        // The crop is asked for with a 1:1 aspect ratio.
        assertEquals(1f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        File cropped = new File(output.getPath());
        // No crop screen runs here, so the output file is written by hand; the upload reads this
        // file.
        writeJpeg(cropped);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        tip("头像上传成功");
        tipClosed();

        click(profile.getWindow().getDecorView(), "提交");
        tip("提交成功");
        tipClosed();
        // The screen finishes only after a successful submit.
        assertTrue(profile.isFinishing());

        JSONObject saved = post(ConfigURL.USER_PROFILE, "type", "1").getJSONObject("data");
        // The server stores "女" as sex 2.
        assertEquals(2, saved.getInt("sex"));
        byte[] uploaded = new OkHttpClient().newCall(new Request.Builder().url(saved.getString("images")).build()).execute().body().bytes();
        // The stored image equals the cropped file byte for byte, so it is the crop that is
        // uploaded, not the picked file.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), uploaded);
        Activity again = open(ProfileActivity.class, new Intent());
        waitFor(() -> of(again).contains("张主任"));
        assertTrue(of(again).contains("女"));
        picked.delete();
        cropped.delete();
    }

    @Test
    public void interestsPickRemoveAndSubmit() throws Exception {
        Activity area = open(InterAreaActivity.class, new Intent());
        waitFor(() -> of(area).contains("删除"));
        assertEquals(List.of("返回", "兴趣领域", "临床医学", "基础医学", "内科", "外科", "已选", "内科", "删除", "提交"), of(area));
        assertTrue(isChecked(area.findViewById(R.id.inter_area_gv), 0));   // 保存过的“内科”是另一个对象

        // Row 1 of the category list holds "解剖学".
        clickRow(area.findViewById(R.id.inter_area_lv1), 1);
        idle();
        click(area.findViewById(R.id.inter_area_gv), "解剖学");
        idle();
        assertEquals(List.of("内科", "删除", "解剖学", "删除"), of(area.findViewById(R.id.inter_area_choose)));
        clickRow(area.findViewById(R.id.inter_area_lv1), 0);
        idle();
        click(area.findViewById(R.id.inter_area_choose), "删除");   // 去掉保存过的“内科”
        idle();
        assertFalse(isChecked(area.findViewById(R.id.inter_area_gv), 0));
        click(area.getWindow().getDecorView(), "提交");
        tip("保存成功");
        // Only "解剖学" (id 21) remains saved once "内科" is removed.
        assertEquals(21, post(ConfigURL.INTEREST, "type", "3").getJSONArray("data").getJSONObject(0).getInt("id"));
        assertEquals(1, post(ConfigURL.INTEREST, "type", "3").getJSONArray("data").length());

        // A fresh screen starts from the saved set, so deleting its one entry leaves nothing
        // chosen and submit shows a prompt instead of saving.
        Activity empty = open(InterAreaActivity.class, new Intent());
        waitFor(() -> of(empty).contains("删除"));
        click(empty.findViewById(R.id.inter_area_choose), "删除");
        idle();
        click(empty.getWindow().getDecorView(), "提交");
        assertTrue(of(ShadowDialog.getLatestDialog()).contains("请选择您喜欢的兴趣领域"));
    }

    @Test
    public void rowsBoundAgainKeepTheirFollowAndLike() throws Exception {
        Activity fans = open(FansFollowActivity.class, new Intent()
                .putExtra(ConfigURL.FANS_FOLLOW_PEOPLE, "2").putExtra(ConfigURL.FANS_FOLLOW_TYPE, "1"));
        waitFor(() -> of(fans).contains("王同学"));
        click(fans.getWindow().getDecorView(), "关注");
        tip("关注成功");
        tipClosed();
        // a row bound again (as after scrolling) shows the follow, so a tap offers to unfollow
        ListView fansList = fans.findViewById(R.id.fans_follow_lv);
        // Passing a null convertView builds the row anew, so the follow state must come from the
        // row's data, not from the view that was tapped.
        assertEquals(List.of("王同学", "已关注"), of(fansList.getAdapter().getView(1, null, fansList)));

        String user = post(ConfigURL.VIDEO, "type", "1", "count", "0", "advernum", "0")
                .getJSONObject("data").getJSONArray("user").getJSONObject(0).toString();
        Activity feed = open(FollowPeopleActivity.class, new Intent()
                .putExtra(ConfigURL.FOLLOW_PEOPLE_VIDEO_LIST, new Gson().fromJson(user, FollowBean.class)));
        ListView list = feed.findViewById(R.id.follow_people_lv);
        waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(1).findViewById(R.id.item_follow_people_fabulous).performClick();
        tip("点赞成功");
        tipClosed();
        // A fresh row must keep the like count and state, so the next tap unlikes.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("1", ((TextView) row.findViewById(R.id.item_follow_people_fabulous_number)).getText().toString());
        row.findViewById(R.id.item_follow_people_fabulous).performClick();
        tip("已取消点赞");
        tipClosed();

        // with no stored user info the comment tap opens nothing (and does not crash)
        PreferencesUtils.putString(feed, ConfigURL.USER_INFO, null);
        row.findViewById(R.id.item_follow_people_comment).performClick();
        idle();
        assertNull(shadowOf(feed).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject post(String url, String... kv) throws Exception {
        // Every request carries the user's id and token; kv must be name/value pairs, because an
        // odd length throws ArrayIndexOutOfBoundsException.
        FormBody.Builder form = new FormBody.Builder().add("user_id", me.getString("id")).add("token", me.getString("token"));
        for (int k = 0; k < kv.length; k += 2) {
            form.add(kv[k], kv[k + 1]);
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // Returns the whole reply; callers pick out "data".
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    private static <T extends Activity> T open(Class<T> type, Intent extras) {
        // The extras are copied onto an intent aimed at the activity class.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void clickRow(android.widget.AdapterView<?> list, int position) {
        // getChildAt returns null until the row is laid out, so this waits for it first.
        waitFor(() -> list.getChildCount() > position);
        // The id is passed equal to the position.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static Intent waitStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // The array carries the result out of the lambda; the first queued intent is taken and
        // removed from the queue.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static boolean isChecked(android.widget.AdapterView<?> grid, int position) {
        // Uses the child index, which matches the adapter position only while the grid is
        // unscrolled.
        return ((android.widget.CheckBox) grid.getChildAt(position).findViewById(R.id.item_interest_gv_cb)).isChecked();
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            // Depth-first search; the first match wins, and null means there is no EditText.
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8x8 bitmap is enough to make a valid JPEG file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void tip(String text) {
        // Looks only at the latest dialog, so the tip must be the last one shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && of(ShadowDialog.getLatestDialog()).contains(text));
    }

    private static void idle() {
        // Runs only tasks already due; delayed ones need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the avatar, answers the album with the file, and returns the crop request that follows. */
    private static Intent pickPhoto(Activity profile, File picked) {
        profile.findViewById(R.id.profile_choose_images).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(new Photo(picked.getName(), Uri.fromFile(picked), picked.getPath()));
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS, photos));
        return shadowOf(profile).getNextStartedActivity();
    }

    /** Lets a TipDialog's time run out, so its dismiss listener runs. */
    private static void tipClosed() {
        // Advances the main looper's clock by 3 seconds, running the delayed tasks that fall due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void screensWithoutStoredLoginOpenAndSendNothing() throws Exception {
        String data = post(ConfigURL.HOME_PAGE, "people", "3").getJSONObject("data").toString();
        // Cleared after the fetch, because post sends `me`, not the stored login.
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), ConfigURL.USER_INFO, null);
        for (Class<? extends Activity> type : List.of(HistoryActivity.class, CollectionActivity.class, ChatListActivity.class,
                FansFollowActivity.class, FollowPeopleActivity.class, ChatInfoActivity.class, InterAreaActivity.class)) {
            // Each screen must open without a stored login and without throwing.
            open(type, new Intent());
        }
        Activity page = open(HomePageActivity.class, new Intent().putExtra(ConfigURL.HOME_PAGE_DATA, data));
        page.findViewById(R.id.home_page_follow_btn).performClick();
        idle();
        // Without a login the tap leaves the follow state unchanged.
        assertEquals("关注", ((TextView) page.findViewById(R.id.home_page_follow_btn)).getText().toString());
    }

    @Test
    public void chatSendsWhenItsHistoryNeverLoaded() throws Exception {
        me.remove("images");   // a stored login without an avatar: the history is not asked for
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), ConfigURL.USER_INFO, me.toString());
        Activity chat = open(ChatInfoActivity.class, new Intent().putExtra(ConfigURL.CHAT_INFO_ID, "2"));
        EditText input = chat.findViewById(R.id.input_text);
        input.setText("在吗");
        chat.findViewById(R.id.send).performClick();
        waitFor(() -> input.getText().length() == 0);
        assertTrue(of(chat.findViewById(R.id.msg_recycler_view)).contains("在吗"));
    }

    @Test
    public void pagesLeftOrRecreatedBeforeTheirRepliesStayWhole() throws Exception {
        String user = post(ConfigURL.VIDEO, "type", "1", "count", "0", "advernum", "0")
                .getJSONObject("data").getJSONArray("user").getJSONObject(0).toString();
        Robolectric.buildActivity(FollowPeopleActivity.class, new Intent(RuntimeEnvironment.getApplication(), FollowPeopleActivity.class)
                .putExtra(ConfigURL.FOLLOW_PEOPLE_VIDEO_LIST, new Gson().fromJson(user, FollowBean.class))).create().destroy();
        TestSupport.settle();   // the feed's reply comes after the screen closed

        String data = post(ConfigURL.HOME_PAGE, "people", "2").getJSONObject("data").toString();
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class).putExtra(ConfigURL.HOME_PAGE_DATA, data)).setup();
        click(home.get().findViewById(R.id.home_page_tabs), "咨询");
        idle();
        // The recreated page shows the first tab again, not the consultation list chosen before.
        Activity page = home.recreate().get();   // e.g. after a rotation
        waitFor(() -> of(page).contains("冠心病的早期识别"));
        assertFalse(of(page).contains("糖尿病足的日常护理"));
    }

    @Test
    public void profileWithAnExpiredLoginOrAFailedUploadShowsTips() throws Exception {
        // Only the stored token changes; `me` is copied first so it stays untouched.
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), ConfigURL.USER_INFO,
                new JSONObject(me.toString()).put("token", "expired").toString());
        Activity profile = open(ProfileActivity.class, new Intent());
        tip("登录状态已失效，请重新登录");

        // the crop wrote no file, so the upload fails
        Intent crop = pickPhoto(profile, new File(profile.getCacheDir(), "picked.jpeg"));
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Deleting the output leaves the upload with no file.
        new File(output.getPath()).delete();
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        tip("头像上传失败");
        tipClosed();

        // the profile never loaded, so nothing is sent
        click(profile.getWindow().getDecorView(), "提交");
        tip("个人信息未加载，无法提交");
        tipClosed();
        // A failed submit keeps the screen open.
        assertFalse(profile.isFinishing());
    }

    @Test
    public void homePageVideoOpensNothingForAGuestOrAfterThePageClosed() throws Exception {
        String data = post(ConfigURL.HOME_PAGE, "people", "2").getJSONObject("data").toString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class).putExtra(ConfigURL.HOME_PAGE_DATA, data);
        ActivityController<HomePageActivity> page = Robolectric.buildActivity(HomePageActivity.class, intent).setup();
        clickRow(page.get().findViewById(R.id.homepage_video_lv), 0);
        // The page is closed before the row tap's reply arrives; what follows must neither crash
        // nor start a screen.
        page.pause().stop().destroy();
        TestSupport.settle();

        // a guest who never logged in
        RuntimeEnvironment.getApplication().getSharedPreferences("universal", 0).edit().clear().commit();
        Activity guest = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
        clickRow(guest.findViewById(R.id.homepage_video_lv), 0);
        TestSupport.settle();
        // A guest's tap starts nothing.
        assertNull(shadowOf(guest).getNextStartedActivity());
    }
}
