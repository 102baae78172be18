/*
 * Drives MainActivity's Video and Image-text tabs under Robolectric, checking which items each
 * tab, department and page shows and which screen each tap starts. Each test opens MainActivity,
 * taps, and waits with TestSupport.waitFor or the local settle; both idle the main looper, so
 * replies posted there have run before a check. startMain drains the starts made during setup, so
 * nextStarted sees only starts caused by the taps. tearDown lets late replies land, destroys the
 * activity and releases the shared video player before the next test.
 */
package com.valronor.universal;

import static com.valronor.universal.TestSupport.of;
import static com.valronor.universal.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.valronor.universal.costom.EnhanceTabLayout;
import com.valronor.universal.model.DepartmentBean;
import com.valronor.universal.model.FollowBean;
import com.valronor.universal.model.ImageTextBean;
import com.valronor.universal.model.VideoCollectionBean;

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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** The Video and Image-text tabs, opened from MainActivity against the in-process server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class FeedTabsTest {

    /**
     * The ad title found in every tab's expected list and banner here.
     */
    private static final String AD1 = "家庭血压计选购指南";
    /**
     * Kept for tearDown; set to null where a test has already destroyed the activity.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Lets replies still in flight land before the activity goes away.
        TestSupport.settle();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // GSYVideoManager is a process-wide singleton, so a player left from one test would carry
        // into the next.
        GSYVideoManager.instance().releaseMediaPlayer();
    }

    @Test
    public void videoTabShowsCollectionsPerTabAndDepartmentAndOpensThem() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.main_video_tab).performClick();
        // The tab click changes fragments through posted work; idling runs it so the ids below
        // exist.
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> grid = main.findViewById(R.id.video_collection_gv);
        TabLayout tabs = ((EnhanceTabLayout) main.findViewById(R.id.video_tabs)).getTabLayout();
        Function<Object, String> title = o -> ((VideoCollectionBean) o).getTitle();

        // 推荐 of the first department (内科): a collection and an ad, with the banner
        waitFor(() -> items(grid, title).equals(List.of("糖尿病基础课", AD1)));
        assertEquals(List.of("关注", "推荐", "高血压", "糖尿病", "冠心病"), tabTitles(tabs));
        // Index 1 is 推荐, selected by default after 关注.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertTrue(of(main.findViewById(R.id.video_banner)).contains(AD1));

        // a collection opens its screen (guest), an ad its page
        itemClick(grid, 0);
        // A collection tap starts VideoCollectionInfoActivity with both its id and its JSON, whose
        // colle.title is checked.
        Intent collection = nextStarted();
        assertEquals(VideoCollectionInfoActivity.class.getName(), collection.getComponent().getClassName());
        assertEquals(1, collection.getIntExtra(ConfigURL.VIDEO_COLLECTION_ID, 0));
        assertEquals("糖尿病基础课", new JSONObject(collection.getStringExtra(ConfigURL.VIDEO_COLLECTION_INFO))
                .getJSONObject("colle").getString("title"));
        itemClick(grid, 1);
        // An ad tap starts PublicWebActivity on the ad URL with the ad's id added.
        assertWeb(nextStarted(), ConfigURL.IMAGE_TEXT_AD_URL + "id=1");

        // another department: the tabs and the 推荐 grid are rebuilt for it
        chooseDepartment(main, R.id.video_choose_department, 1, 0);
        // Class 1, department 0: the dialog closes and the tab titles become that department's
        // diseases.
        waitFor(() -> tabTitles(tabs).equals(List.of("关注", "推荐", "骨骼系统", "神经系统")));
        waitFor(() -> items(grid, title).equals(List.of("骨骼系统解剖", AD1)));
        // a disease tab loads once, not once per rebuild
        tabs.getTabAt(2).view.performClick();
        // After tab 2 is tapped and late replies are let in, the grid still equals the 推荐 list, so
        // no second reply was added.
        settle();
        assertEquals(List.of("骨骼系统解剖", AD1), items(grid, title));
        tabs.getTabAt(3).view.performClick();
        // Tab 3's reply leaves the grid with no items.
        waitFor(() -> grid.getAdapter().getCount() == 0);

        // the disease dropdown selects a tab
        main.findViewById(R.id.video_choose_disease).performClick();
        // Robolectric records the latest PopupWindow the app showed.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Cell 1 of the popup grid stands for 推荐, so the wait below expects tab 1 selected and the
        // popup closed.
        itemClick(popup.getContentView().findViewById(R.id.choose_disease_gv), 1);
        waitFor(() -> tabs.getSelectedTabPosition() == 1 && !popup.isShowing());
        waitFor(() -> items(grid, title).equals(List.of("骨骼系统解剖", AD1)));

        main.findViewById(R.id.video_search).performClick();
        Intent search = nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The video tab sends search type "3"; the image-text tab sends "2" and the Home tab "1".
        assertEquals("3", search.getStringExtra(ConfigURL.SEARCH_TYPE));

        // logged in: the follow tab shows the followed people and their collections
        TestSupport.login("13800000003", "345678");
        // Tapping 关注 after the login loads that user's follows.
        tabs.getTabAt(0).view.performClick();
        AdapterView<?> strip = main.findViewById(R.id.video_follow_lv);
        waitFor(() -> items(strip, o -> ((FollowBean) o).getTitle()).equals(List.of("张医生", "李老师")));
        waitFor(() -> items(grid, title).equals(List.of("糖尿病基础课", "骨骼系统解剖", AD1)));
        // The follow strip is shown only on the 关注 tab.
        assertEquals(View.VISIBLE, strip.getVisibility());
        itemClick(strip, 0);
        // A strip tap starts HomePageActivity for that person.
        assertHomePage(nextStarted(), "张医生");
    }

    @Test
    public void imageTabPagesArticlesPerTabAndDepartmentAndOpensThem() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.main_image_text_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.image_lv);
        TabLayout tabs = ((EnhanceTabLayout) main.findViewById(R.id.image_tabs)).getTabLayout();
        RefreshLayout refresh = main.findViewById(R.id.image_refresh);
        Function<Object, String> title = o -> ((ImageTextBean) o).getTitle();
        // The image tab's first 推荐 page, with the ad third.
        List<String> recommend = List.of("高血压患者的饮食建议", "糖尿病足的日常护理", AD1, "心电图入门", "规律运动有助控压");

        // 推荐, then its next page appended
        waitFor(() -> items(list, title).equals(recommend));
        assertEquals(List.of("关注", "推荐", "高血压", "糖尿病", "冠心病"), tabTitles(tabs));
        assertTrue(of(main.findViewById(R.id.image_banner)).contains(AD1));
        // autoLoadMore returns true only when a load actually starts.
        assertTrue(refresh.autoLoadMore());
        List<String> twoPages = new ArrayList<>(recommend);
        twoPages.addAll(List.of("戒烟限酒从今天开始", "医学继续教育课程报名"));
        // The second page is added after the first, not put in its place.
        waitFor(() -> items(list, title).equals(twoPages));

        // a disease tab starts at its first page; loading more keeps what is shown
        tabs.getTabAt(2).view.performClick();
        // The first page of tab 2; the load-more below must not add to it.
        List<String> disease = List.of("高血压患者的饮食建议", "规律运动有助控压", AD1, "戒烟限酒从今天开始");
        waitFor(() -> items(list, title).equals(disease));
        // Three seconds of idling let the last load-more finish, so autoLoadMore may start again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(refresh.autoLoadMore());
        settle();
        // The list is unchanged after the late replies.
        assertEquals(disease, items(list, title));

        // back to 推荐: its first page only
        tabs.getTabAt(1).view.performClick();
        // Going back to 推荐 reloads only its first page, not the two pages shown earlier.
        settle();
        assertEquals(recommend, items(list, title));

        // guests must log in to read; an ad opens without login
        itemClick(list, 0);
        // A guest tapping an article gets LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        itemClick(list, 2);
        // Row 2 is the ad, which opens its web page even for a guest.
        assertWeb(nextStarted(), ConfigURL.IMAGE_TEXT_AD_URL + "id=1");

        // another department (外科): rebuilt tabs, its own 推荐, and a disease tab loaded once
        chooseDepartment(main, R.id.image_choose_department, 0, 1);
        // Class 0, department 1: the tabs are rebuilt for that department.
        waitFor(() -> tabTitles(tabs).equals(List.of("关注", "推荐", "骨折", "阑尾炎")));
        waitFor(() -> items(list, title).equals(List.of("骨折术后康复训练", AD1)));
        tabs.getTabAt(2).view.performClick();
        settle();
        // Tab 2 of this department shows the same items and gains no copy after late replies.
        assertEquals(List.of("骨折术后康复训练", AD1), items(list, title));

        main.findViewById(R.id.image_search).performClick();
        Intent search = nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("2", search.getStringExtra(ConfigURL.SEARCH_TYPE));

        // logged in: an article opens its page with the user; the follow tab lists people and their articles
        JSONObject me = TestSupport.login("13800000003", "345678");
        // After login, article id 3 opens with user 3's id and token in the URL.
        itemClick(list, 0);
        assertWeb(nextStarted(), ConfigURL.IMAGE_TEXT_INFO_URL + "id=3&user_id=3&token=" + me.getString("token"));
        tabs.getTabAt(0).view.performClick();
        AdapterView<?> strip = main.findViewById(R.id.image_follow_lv);
        waitFor(() -> items(strip, o -> ((FollowBean) o).getTitle()).equals(List.of("张医生", "李老师")));
        waitFor(() -> items(list, title).equals(List.of("高血压患者的饮食建议", "糖尿病足的日常护理", AD1,
                "骨折术后康复训练", "心电图入门")));
        // The banner is hidden on the 关注 tab.
        assertEquals(View.GONE, main.findViewById(R.id.image_banner).getVisibility());
        itemClick(strip, 1);
        // Strip cell 1 is 李老师.
        assertHomePage(nextStarted(), "李老师");
    }

    /**
     * Builds MainActivity, idles so its first requests and starts have run, and drains the start
     * queue.
     */
    private MainActivity startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // getNextStartedActivity removes the intent it returns, so looping until null empties the
        // queue.
        while (app.getNextStartedActivity() != null) {
            // none of the screens started before the test's taps
        }
        return controller.get();
    }

    /** Picks a top class and one of its departments in the department dialog. */
    private static void chooseDepartment(MainActivity main, int chooser, int topClass, int department) {
        // Opens the department dialog through the given chooser view.
        main.findViewById(chooser).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView classes = dialog.findViewById(R.id.choose_department_lv);
        AdapterView<?> departments = dialog.findViewById(R.id.choose_department_gv);
        // Both lists fill from replies, so taps wait until both adapters exist.
        waitFor(() -> classes.getAdapter() != null && departments.getAdapter() != null);
        itemClick(classes, topClass);
        // The first department of the chosen class shows that the grid has reloaded for it; only
        // classes 0 and 1 are mapped here.
        String first = topClass == 0 ? "内科" : "解剖学";
        waitFor(() -> items(departments, o -> ((DepartmentBean) o).getTitle()).get(0).equals(first));
        itemClick(departments, department);
        // Picking a department closes the dialog at once.
        assertFalse(dialog.isShowing());
    }

    private static void assertWeb(Intent intent, String url) {
        assertEquals(PublicWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra(ConfigURL.PUBLIC_WEB_INFO));
    }

    private static void assertHomePage(Intent intent, String name) throws Exception {
        assertEquals(HomePageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(name, new JSONObject(intent.getStringExtra(ConfigURL.HOME_PAGE_DATA)).getJSONObject("user").getString("title"));
    }

    /** Waits for the next activity the app starts (a few screens are started after a request). */
    private static Intent nextStarted() {
        // Reads the start queue of the whole application, so starts from any activity are seen.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] found = new Intent[1];
        // A one-element array, since the lambda cannot assign a local.
        waitFor(() -> (found[0] = app.getNextStartedActivity()) != null);
        // Further queued starts are taken too and the last returned, so none is left for the next
        // call.
        while (app.peekNextStartedActivity() != null) {
            found[0] = app.getNextStartedActivity();
        }
        return found[0];
    }

    /** Lets late replies arrive (e.g. a request sent twice). */
    private static void settle() throws InterruptedException {
        // Ten rounds of a 50 ms sleep and an idle, about 0.5 s: the sleep lets network threads
        // answer and the idle runs what they posted to the main thread.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<String> items(AdapterView<?> view, Function<Object, String> text) {
        List<String> list = new ArrayList<>();
        // A view with no adapter yet gives an empty list, so a waitFor compare fails and keeps
        // polling instead of throwing.
        if (view.getAdapter() != null) {
            for (int i = 0; i < view.getAdapter().getCount(); i++) {
                list.add(text.apply(view.getAdapter().getItem(i)));
            }
        }
        return list;
    }

    private static List<String> tabTitles(TabLayout tabs) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf turns a tab with no text into "null" instead of throwing.
            list.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return list;
    }

    private static void itemClick(AdapterView<?> view, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // The item view comes from the adapter, not the attached children, so positions off screen
        // can be clicked; position doubles as the id.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void imageTabPullsWaitForTheTabsAndTheFollowLoadMoreStartsOver() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.main_image_text_tab).performClick();
        // Runs the fragment change without idling the looper, so no tab reply has arrived yet
        // below.
        main.getSupportFragmentManager().executePendingTransactions();
        ListView list = main.findViewById(R.id.image_lv);
        TabLayout tabs = ((EnhanceTabLayout) main.findViewById(R.id.image_tabs)).getTabLayout();
        SmartRefreshLayout refresh = main.findViewById(R.id.image_refresh);
        Function<Object, String> title = o -> ((ImageTextBean) o).getTitle();
        List<String> recommend = List.of("高血压患者的饮食建议", "糖尿病足的日常护理", AD1, "心电图入门", "规律运动有助控压");

        // before the first tabs arrive, refresh and load-more leave the first load to them
        assertEquals(0, tabs.getTabCount());
        // pullNow calls the listeners directly, before any tab exists.
        HomeTabTest.pullNow(refresh, true);
        HomeTabTest.pullNow(refresh, false);
        waitFor(() -> items(list, title).equals(recommend));
        // a refresh empties the rows at once: scrolling before the reply reads none that is gone
        HomeTabTest.pullNow(refresh, true);
        // Scrolls while the list is empty and the reply is outstanding.
        list.scrollListBy(2000);
        waitFor(() -> items(list, title).equals(recommend));

        // the follow tab's load-more shows its first page again
        TestSupport.login("13800000003", "345678");
        // Selecting 关注 after login loads the follow feed.
        tabs.getTabAt(0).view.performClick();
        List<String> follow = List.of("高血压患者的饮食建议", "糖尿病足的日常护理", AD1, "骨折术后康复训练", "心电图入门");
        waitFor(() -> items(list, title).equals(follow));
        // Load-more on the 关注 tab shows its first page again rather than adding a page.
        HomeTabTest.pullNow(refresh, false);
        settle();
        assertEquals(follow, items(list, title));
    }

    @Test
    public void aCollectionTappedJustBeforeTheAppClosesOpensNothing() {
        MainActivity main = startMain();
        main.findViewById(R.id.main_video_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> grid = main.findViewById(R.id.video_collection_gv);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // The click passes a null view; the activity is destroyed before any idle, so whatever the
        // click posted runs after destruction.
        grid.performItemClick(null, 0, 0);
        controller.pause().stop().destroy();
        controller = null;
        // Lets that late work run; no screen may be started.
        TestSupport.settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
