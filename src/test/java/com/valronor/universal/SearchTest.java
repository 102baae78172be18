/*
 * Robolectric tests that drive SearchActivity against the in-process backend, for each search type
 * ("1", "2", "3"). Each test opens the page, either directly with a SEARCH_TYPE extra or through a
 * MainActivity tab's search box. It then idles the main looper until the grids or the result list
 * fill, and checks panel visibility, cell texts and the Intent each tap starts. History is read
 * straight from the server with a blocking OkHttp call, so the checks see server state rather than
 * the screen. Every activity goes through start(), so tearDown can wait out pending requests and
 * then destroy each one.
 */
package com.valronor.universal;

import static com.valronor.universal.TestSupport.click;
import static com.valronor.universal.TestSupport.of;
import static com.valronor.universal.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Search (job 24) from each tab's search box, against the in-process server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class SearchTest {

    /**
     * Controllers in the order start() built them; tearDown destroys each one and empties the list
     * so no activity outlives its test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        // Puts the server store back to its seed, so every test sees the same single "高血压" history
        // entry for user 1.
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Waits until no OkGo call is running and the looper is idle before destroying, so a late
        // reply cannot reach a destroyed activity or the next test.
        TestSupport.settle();
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
        // GSYVideoManager is a process-wide instance, so its player is released here rather than
        // per activity.
        GSYVideoManager.instance().releaseMediaPlayer();
    }

    @Test
    public void openLoadsHistoryHotWordsAndLabelsAndTypingSwitchesPanels() throws Exception {
        // Stores user 1's login in preferences, so the page loads that user's seeded history.
        TestSupport.login("13800000001", "123456");
        SearchActivity activity = open("1");
        // Replies come back on network threads, so the grids fill only after waitFor's repeated
        // idling: 1 history, 4 hot and 6 label cells.
        waitFor(() -> count(activity, R.id.search_history_gv) == 1 && count(activity, R.id.search_hot_gv) == 4
                && count(activity, R.id.search_label_gv) == 6);
        assertEquals(List.of("高血压"), cells(activity, R.id.search_history_gv));
        assertEquals(List.of("高血压", "糖尿病", "急救", "解剖"), cells(activity, R.id.search_hot_gv));
        assertEquals(List.of("高血压", "糖尿病", "冠心病", "用药", "急救", "解剖"), cells(activity, R.id.search_label_gv));
        assertPanel(activity, false);

        EditText box = activity.findViewById(R.id.search_et);
        // Typing alone switches to the result panel and clearing switches back; no search tap is
        // needed.
        box.setText("骨");
        assertPanel(activity, true);
        box.setText("");
        assertPanel(activity, false);

        activity.findViewById(R.id.search_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keywordSearchFromHomeListsVideosAndOpensVideoDetail() throws Exception {
        SearchActivity activity = fromTab(R.id.main_home_tab, R.id.home_search, "1");
        ((EditText) activity.findViewById(R.id.search_et)).setText("糖尿病");
        activity.findViewById(R.id.search_search).performClick();
        ListView list = activity.findViewById(R.id.search_result_lv);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(List.of("糖尿病基础 第一讲", "糖尿病基础 第二讲"), titles(list));
        assertPanel(activity, true);
        // the server keeps the keyword as the guest's ("0") history
        assertEquals(List.of("糖尿病"), history("0"));

        // Logged out, tapping a video row starts LoginActivity instead of the detail page.
        itemClick(list, 1);
        assertEquals(LoginActivity.class.getName(), next(activity).getComponent().getClassName());

        TestSupport.login("13800000002", "234567");
        // With a login stored, the same tap first fetches the detail, so the started Intent
        // appears only after the reply.
        itemClick(list, 1);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent detail = next(activity);
        assertEquals(VideoInfoActivity.class.getName(), detail.getComponent().getClassName());
        // VIDEO_INFO carries the video as a JSON string; id 5 is the second row tapped above.
        JSONObject video = new JSONObject(detail.getStringExtra(ConfigURL.VIDEO_INFO));
        assertEquals(5, video.getInt("id"));
        assertEquals("糖尿病基础 第二讲", video.getString("title"));
        assertTrue(video.has("comment"));
    }

    @Test
    public void historySearchFromImageListsArticlesAndOpensArticlePage() throws Exception {
        // The reply is kept because its token is part of the article URL checked below.
        JSONObject me = TestSupport.login("13800000001", "123456");
        SearchActivity activity = fromTab(R.id.main_image_text_tab, R.id.image_search, "2");
        waitFor(() -> count(activity, R.id.search_history_gv) == 1);
        // Tapping a history cell copies its text into the box and runs the search at once.
        itemClick(activity.findViewById(R.id.search_history_gv), 0);
        assertEquals("高血压", ((EditText) activity.findViewById(R.id.search_et)).getText().toString());
        assertPanel(activity, true);
        ListView list = activity.findViewById(R.id.search_result_lv);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(List.of("高血压患者的饮食建议"), titles(list));

        itemClick(list, 0);
        Intent web = next(activity);
        assertEquals(PublicWebActivity.class.getName(), web.getComponent().getClassName());
        // For example, with token T the expected extra is IMAGE_TEXT_INFO_URL followed by
        // "id=1&user_id=1&token=T".
        assertEquals(ConfigURL.IMAGE_TEXT_INFO_URL + "id=1&user_id=1&token=" + me.getString("token"),
                web.getStringExtra(ConfigURL.PUBLIC_WEB_INFO));
    }

    @Test
    public void hotSearchFromVideoListsCollectionsAndOpensCollectionDetail() throws Exception {
        // No login, so a row tap should first lead to LoginActivity.
        SearchActivity activity = fromTab(R.id.main_video_tab, R.id.video_search, "3");
        waitFor(() -> count(activity, R.id.search_hot_gv) == 4);
        // Position 3 is the fourth hot word, "解剖".
        itemClick(activity.findViewById(R.id.search_hot_gv), 3);
        assertEquals("解剖", ((EditText) activity.findViewById(R.id.search_et)).getText().toString());
        ListView list = activity.findViewById(R.id.search_result_lv);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(List.of("骨骼系统解剖"), titles(list));
        // titles() keeps only a row's first text; the full row also shows "骨骼系统解剖 上".
        assertEquals(List.of("骨骼系统解剖", "骨骼系统解剖 上"), of(list.getAdapter().getView(0, null, list)));

        itemClick(list, 0);
        assertEquals(LoginActivity.class.getName(), next(activity).getComponent().getClassName());

        TestSupport.login("13800000003", "345678");
        itemClick(list, 0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent detail = next(activity);
        assertEquals(VideoCollectionInfoActivity.class.getName(), detail.getComponent().getClassName());
        // The collection id travels as an int extra, and the detail JSON holds "colle" and "video"
        // objects.
        assertEquals(2, detail.getIntExtra(ConfigURL.VIDEO_COLLECTION_ID, 0));
        JSONObject data = new JSONObject(detail.getStringExtra(ConfigURL.VIDEO_COLLECTION_INFO));
        assertEquals("骨骼系统解剖", data.getJSONObject("colle").getString("title"));
        assertEquals(7, data.getJSONObject("video").getInt("id"));
    }

    @Test
    public void labelSearchFindsByLabelForEachTypeAndKeepsNoHistory() throws Exception {
        TestSupport.login("13800000001", "123456");
        // "用药" and "急救" are in no title: only the label id finds these
        assertEquals(List.of("降压药物的合理使用", "糖尿病基础 第二讲"), labelSearch("1", 3));
        // Type "2" at position 4 taps "急救"; type "3" at position 5 below taps "解剖".
        assertEquals(List.of("骨折术后康复训练"), labelSearch("2", 4));
        assertEquals(List.of("骨骼系统解剖"), labelSearch("3", 5));
        // Three label searches later, history still holds only the seed entry.
        assertEquals(List.of("高血压"), history("1"));
    }

    @Test
    public void clearHistoryAsksThenServerClearsAndGridEmpties() throws Exception {
        TestSupport.login("13800000001", "123456");
        SearchActivity activity = open("1");
        waitFor(() -> count(activity, R.id.search_history_gv) == 1);

        activity.findViewById(R.id.search_history_clear).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(of(ask).containsAll(List.of("温馨提示", "确认删除全部历史记录？", "取消", "确定")));
        // Cancelling must close the dialog and leave the server history untouched.
        click(ask.getWindow().getDecorView(), "取消");
        // Idling lets the dismissal posted by the click run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertEquals(List.of("高血压"), history("1"));

        activity.findViewById(R.id.search_history_clear).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // The confirm reply shows a success tip, and the server is already empty at that point.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && of(ShadowDialog.getLatestDialog()).contains("搜索历史已清空"));
        assertEquals(List.of(), history("1"));
        // The grid still shows the old entry until a delayed update runs; advancing looper time by
        // 1600 ms lets it run, and the count drops to 0.
        assertEquals(1, count(activity, R.id.search_history_gv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(0, count(activity, R.id.search_history_gv));
    }

    @Test
    public void emptyKeywordShowsTipAndSearchesNothing() throws Exception {
        SearchActivity activity = open("2");
        waitFor(() -> count(activity, R.id.search_hot_gv) == 4);
        // A guest has no seeded history.
        assertEquals(0, count(activity, R.id.search_history_gv));

        // The box is empty, so the tap should show a tip and send nothing.
        activity.findViewById(R.id.search_search).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals(List.of("!", "请输入关键词"), of(tip));
        assertPanel(activity, false);
        // Idling first makes sure no posted work sets a result adapter later.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((ListView) activity.findViewById(R.id.search_result_lv)).getAdapter());
        assertEquals(List.of(), history("0"));
    }

    /** Opens SearchActivity with the Intent a tab's search box builds. */
    private SearchActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra(ConfigURL.SEARCH_TYPE, type);
        return start(Robolectric.buildActivity(SearchActivity.class, intent));
    }

    /** Opens MainActivity, switches to the tab and taps its search box; then opens what it started. */
    private SearchActivity fromTab(int tab, int box, String type) {
        // A full MainActivity is used so that the Intent comes from the tab's own search box.
        MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
        main.findViewById(tab).performClick();
        // Lets the tab switch finish before the box is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(box).performClick();
        // Pops the first started Intent, which must be the search page with the tab's type.
        Intent intent = next(main);
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getStringExtra(ConfigURL.SEARCH_TYPE));
        while (next(main) != null) {
            // drops MainActivity's permission request
        }
        // Built from the captured Intent, so the page gets exactly the extras the tap set.
        return start(Robolectric.buildActivity(SearchActivity.class, intent));
    }

    /** Taps the label cell at position on a fresh search page of the type; returns the result titles. */
    private List<String> labelSearch(String type, int position) {
        SearchActivity activity = open(type);
        waitFor(() -> count(activity, R.id.search_label_gv) == 6);
        AdapterView<?> labels = activity.findViewById(R.id.search_label_gv);
        itemClick(labels, position);
        // The tapped label's text must land in the box before its results are read.
        assertEquals(cells(activity, R.id.search_label_gv).get(position),
                ((EditText) activity.findViewById(R.id.search_et)).getText().toString());
        ListView list = activity.findViewById(R.id.search_result_lv);
        waitFor(() -> list.getAdapter() != null);
        return titles(list);
    }

    /**
     * Every activity is registered here before it is set up, so tearDown can find it.
     */
    private <T extends Activity> T start(ActivityController<T> controller) {
        started.add(controller);
        T activity = controller.setup().get();
        // Idling after setup lets the page's first requests be sent.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Removes the Intent from the shadow's queue and returns null when none is left; the drain
     * loop in fromTab relies on that null.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Returns 0 while no adapter is set, so waitFor conditions can poll before the first reply
     * arrives.
     */
    private static int count(Activity activity, int grid) {
        AdapterView<?> view = activity.findViewById(grid);
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
    }

    /** The texts of a grid's cells, as its adapter draws them. */
    private static List<String> cells(Activity activity, int grid) {
        AdapterView<?> view = activity.findViewById(grid);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            texts.addAll(of(view.getAdapter().getView(i, null, (android.view.ViewGroup) view)));
        }
        return texts;
    }

    /** The first text of each result row (the row's title). */
    private static List<String> titles(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(of(list.getAdapter().getView(i, null, list)).get(0));
        }
        return texts;
    }

    /**
     * The history and result panels are exclusive: true expects results visible and history gone,
     * false the reverse.
     */
    private static void assertPanel(Activity activity, boolean results) {
        assertEquals(results ? View.GONE : View.VISIBLE, activity.findViewById(R.id.search_history_ll).getVisibility());
        assertEquals(results ? View.VISIBLE : View.GONE, activity.findViewById(R.id.search_result_ll).getVisibility());
    }

    private static void itemClick(AdapterView<?> view, int position) {
        // Idling first applies any pending adapter change before the cell is drawn; the position
        // also serves as the item id.
        shadowOf(Looper.getMainLooper()).idle();
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    /** The user's search history as the server keeps it. */
    private static List<String> history(String userId) throws Exception {
        // Posts type "1" with the user id to SEARCH and collects the "desc" of each entry in the
        // reply's "data" array, in server order.
        Request request = new Request.Builder().url(ConfigURL.SEARCH)
                .post(new FormBody.Builder().add("type", "1").add("user_id", userId).build()).build();
        JSONArray data = new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getJSONArray("data");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            out.add(data.getJSONObject(i).getString("desc"));
        }
        return out;
    }
}
