/*
 * Tests the two web-page activities in Robolectric against the local backend. Each screen is
 * started with a URL extra, and its WebView is taken as the first child of the layout's container.
 * Page loads are completed by hand through the WebView's client, while the page HTML is fetched
 * separately over HTTP to check what the server serves. Page calls go straight to the object
 * registered as "radio", each run by js on its own thread and followed by an idle of the main
 * looper. tearDown destroys each started screen and deletes each recorded file, and drainStarted
 * discards earlier intents so getNextStartedActivity returns the one under test.
 */
package com.valronor.universal;

import static com.valronor.universal.TestSupport.click;
import static com.valronor.universal.TestSupport.of;
import static com.valronor.universal.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.huantansheng.easyphotos.ui.PickActivity;
import com.valronor.universal.server.BackendServer;
import com.valronor.universal.utils.PreferencesUtils;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * PublicWebActivity and AgreementActivity: the server's page in the layout's container, back through the web
 * history, and the JS bridge "radio" called as a page calls it (on a thread of its own, like WebView's JavaBridge).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class WebPagesTest {

    /**
     * Every controller this test starts, destroyed in tearDown.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Temporary images and downloaded uploads, deleted after each test.
     */
    private final List<File> files = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.startServer();
        // Empties the application's queue of started intents, so later checks see only the ones
        // this test causes.
        drainStarted();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
        for (File file : files) {
            file.delete();
        }
    }

    @Test
    public void articleAndAdPagesLoadInTheContainerGoBackAndClose() throws Throwable {
        JSONObject me = TestSupport.login("13800000001", "123456");
        // as the Image tab opens an article
        String url = ConfigURL.IMAGE_TEXT_INFO_URL + "id=1&user_id=1&token=" + me.getString("token");
        PublicWebActivity web = openWeb(url);
        WebView view = webView(web, R.id.public_web_lin);
        // A loading dialog shows until the page reports that it has finished.
        assertTrue(of(ShadowDialog.getLatestDialog()).contains("界面加载中，请稍后..."));
        assertTrue(page(url).contains("高血压患者的饮食建议"));
        finishLoading(view, url);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // back goes one page back in the web history, then closes
        ShadowWebView shadow = shadowOf(view);
        shadow.pushEntryToHistory(url);
        String ad = ConfigURL.IMAGE_TEXT_AD_URL + "id=2";
        assertTrue(page(ad).contains("医学继续教育课程报名"));
        shadow.pushEntryToHistory(ad);
        // The history holds two entries, so the first back press calls goBack once. The second
        // press finds no earlier page, so goBack stays at 1 and the screen finishes instead.
        back(web);
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        back(web);
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(web.isFinishing());

        // the page's own back link
        PublicWebActivity adPage = openWeb(ad);
        // The bridge's back call closes the page without any key press.
        PublicWebActivity.AndroidInterfaceWeb radio = radio(adPage);
        js(() -> radio.imageTextBack(""));
        assertTrue(adPage.isFinishing());
    }

    @Test
    public void mineTilesOpenTheirPagesWithTheBridge() throws Throwable {
        JSONObject me = TestSupport.login("13800000001", "123456");
        String user = "user_id=1&token=" + me.getString("token");
        MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
        main.findViewById(R.id.main_mine_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Discards intents started while the main screen and its tab opened.
        drainStarted();
        // Each row holds the tile's view id, the URL it must open with the user's id and token,
        // and a text the served page must contain. For the shop helper, that text is the page's
        // call to the customer bridge method.
        Object[][] tiles = {
                {R.id.mine_active_notice, ConfigURL.ACTIVE_URL + user + "&active_type=1", "活动公告"},
                {R.id.mine_active_review, ConfigURL.ACTIVE_URL + user + "&active_type=2", "活动回顾"},
                {R.id.mine_my_active, ConfigURL.ACTIVE_URL + user + "&active_type=3", "我的活动"},
                {R.id.mine_shop_helper, ConfigURL.SHOP_HELPER_URL + user, "radio.customer"},
                {R.id.mine_my_points, ConfigURL.MY_POINTS_URL + user, "张医生 的积分"}};
        // Each tile must start PublicWebActivity with its URL. The WebView loads that URL
        // unchanged and registers the bridge.
        for (Object[] tile : tiles) {
            main.findViewById((Integer) tile[0]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(tile[1], intent.getStringExtra(ConfigURL.PUBLIC_WEB_INFO));
            PublicWebActivity web = start(Robolectric.buildActivity(PublicWebActivity.class, intent));
            WebView view = webView(web, R.id.public_web_lin);
            assertEquals(tile[1], shadowOf(view).getLastLoadedUrl());
            assertTrue((String) tile[2], page((String) tile[1]).contains((String) tile[2]));
            assertNotNull(radio(web));
        }
    }

    @Test
    public void feedbackUploadsPhotosAndSendsThemWithTheText() throws Throwable {
        JSONObject me = TestSupport.login("13800000001", "123456");
        String url = ConfigURL.FEED_BACK_URL + "user_id=1&token=" + me.getString("token");
        // The served page calls addphoto, so the bridge path below is the one a real page takes.
        assertTrue(page(url).contains("radio.addphoto"));
        PublicWebActivity web = openWeb(url);
        WebView view = webView(web, R.id.public_web_lin);
        finishLoading(view, url);
        PublicWebActivity.AndroidInterfaceWeb radio = radio(web);

        // a photo that cannot be read: the failure closes the wait dialog
        File gone = image("gone.png", new byte[]{9});
        // The file is deleted after picking but before the result reaches the page, so the upload
        // cannot read it.
        pickPhotos(web, radio, gone::delete, gone);
        assertTip("上传失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // two photos upload together
        File one = image("one.png", new byte[]{1, 2, 3});
        File two = image("two.png", new byte[]{4, 5, 6, 7});
        pickPhotos(web, radio, null, one, two);
        // one wait dialog, then the success tip, then the page gets the uploaded addresses
        assertTip("上传成功");
        String receive = shadowOf(view).getLastLoadedUrl();
        assertTrue(receive, receive.startsWith("javascript:receive('"));
        // The prefix "javascript:receive('" is 20 characters and the closing "')" is 2, so this
        // substring is the JSON array of uploaded addresses.
        JSONArray urls = new JSONArray(receive.substring(20, receive.length() - 2));
        assertEquals(2, urls.length());
        List<String> bodies = new ArrayList<>();
        for (int i = 0; i < urls.length(); i++) {
            String upload = urls.getString(i);
            // The upload address's last path segment names the stored file under target/uploads,
            // which is recorded for deletion.
            files.add(Paths.get("target/uploads", upload.substring(upload.lastIndexOf('/') + 1)).toFile());
            bodies.add(new String(bytes(upload)));
        }
        // The bodies are compared without regard to order, since the upload order is not assumed.
        assertTrue(bodies.contains(new String(new byte[]{1, 2, 3})) && bodies.contains(new String(new byte[]{4, 5, 6, 7})));

        // submitting sends the text, phone and photos, then closes the page
        js(() -> radio.helpfeed("{\"couple\":\"视频加载太慢\",\"phone\":\"13800000001\"}"));
        assertTip("提交成功，感谢您的反馈");
        assertTrue(web.isFinishing());
        // BackendServer.table returns the problems table as JSON text. Its first row must hold
        // user 1, the text, the phone and the same image array the page received.
        JSONObject problem = new JSONArray(BackendServer.table("problems")).getJSONObject(0);
        assertEquals(1, problem.getInt("user"));
        assertEquals("视频加载太慢", problem.getString("text"));
        assertEquals("13800000001", problem.getString("mobile"));
        assertEquals(urls.toString(), problem.getJSONArray("images").toString());
    }

    @Test
    public void customerServiceTipAndDialer() throws Throwable {
        PublicWebActivity web = openWeb(ConfigURL.ABOUT_US_URL);
        // The about-us page itself calls call_phone.
        assertTrue(page(ConfigURL.ABOUT_US_URL).contains("radio.call_phone"));
        PublicWebActivity.AndroidInterfaceWeb radio = radio(web);
        js(() -> radio.customer(""));
        assertTrue(of(ShadowDialog.getLatestDialog()).contains("联系客服"));
        // ACTION_DIAL only opens the dialer with the number filled in, and the test checks the
        // tel: URI.
        js(() -> radio.call_phone("{\"phone\":\"4008000000\"}"));
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008000000", dial.getDataString());
    }

    @Test
    public void agreementAndPrivacyPagesOpenGoBackOneStepAndClose() throws Throwable {
        PublicWebActivity web = openWeb(ConfigURL.ABOUT_US_URL);
        PublicWebActivity.AndroidInterfaceWeb radio = radio(web);
        // intimacy opens the privacy URL and protocol opens the agreement URL. Both are passed in
        // PUBLIC_AGREEMENT_INFO.
        js(() -> radio.intimacy(""));
        Intent privacy = shadowOf(web).getNextStartedActivity();
        assertEquals(ConfigURL.PRIVACY_URL, privacy.getStringExtra(ConfigURL.PUBLIC_AGREEMENT_INFO));
        js(() -> radio.protocol(""));
        Intent agreement = shadowOf(web).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(ConfigURL.AGREEMENT_URL, agreement.getStringExtra(ConfigURL.PUBLIC_AGREEMENT_INFO));
        assertTrue(page(ConfigURL.AGREEMENT_URL).contains("用户协议：使用本平台"));
        assertTrue(page(ConfigURL.PRIVACY_URL).contains("隐私政策：我们仅收集"));

        AgreementActivity page = start(Robolectric.buildActivity(AgreementActivity.class, agreement));
        WebView view = webView(page, R.id.agreement_lin);
        assertEquals(ConfigURL.AGREEMENT_URL, shadowOf(view).getLastLoadedUrl());
        assertTrue(of(ShadowDialog.getLatestDialog()).contains("界面加载中，请稍后..."));
        finishLoading(view, ConfigURL.AGREEMENT_URL);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // three pages deep: each back goes one page back, then closes
        ShadowWebView shadow = shadowOf(view);
        // Three entries with the last one current: two back presses each call goBack, and the
        // third finds no earlier page and finishes.
        shadow.pushEntryToHistory(ConfigURL.AGREEMENT_URL);
        shadow.pushEntryToHistory(ConfigURL.PRIVACY_URL);
        shadow.pushEntryToHistory(ConfigURL.ABOUT_US_URL);
        back(page);
        assertEquals(1, shadow.getGoBackInvocations());
        back(page);
        assertEquals(2, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        back(page);
        assertTrue(page.isFinishing());

        AgreementActivity privacyPage = start(Robolectric.buildActivity(AgreementActivity.class, privacy));
        // AgreementActivity registers its own interface class, so it is read from the shadow here;
        // radio casts to PublicWebActivity's class.
        AgreementActivity.AndroidInterfaceWeb back = (AgreementActivity.AndroidInterfaceWeb)
                shadowOf(webView(privacyPage, R.id.agreement_lin)).getJavascriptInterface("radio");
        js(() -> back.imageTextBack(""));
        assertTrue(privacyPage.isFinishing());
    }

    @Test
    public void expiredLoginFromAPageLogsOutAndRestarts() throws Throwable {
        // Each pair holds a dialog button's text and the activity expected to start after logging
        // out.
        String[][] choices = {{"退出", MainActivity.class.getName()}, {"去登录", LoginActivity.class.getName()}};
        for (String[] choice : choices) {
            // The previous round logged the user out, so each round logs in again.
            TestSupport.login("13800000001", "123456");
            MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
            // a stale token: the page reports it through the bridge
            String url = ConfigURL.FEED_BACK_URL + "user_id=1&token=old";
            assertTrue(page(url).contains("radio.loginfailure"));
            PublicWebActivity web = openWeb(url);
            PublicWebActivity.AndroidInterfaceWeb radio = radio(web);
            // Discards the intents from starting the main and web screens.
            drainStarted();
            js(() -> radio.loginfailure(""));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(of(dialog).contains("登录状态失效，请退出后重新登录"));
            click(dialog.getWindow().getDecorView(), choice[0]);

            Context context = RuntimeEnvironment.getApplication();
            // Reads the flag with a default of true, so the check passes only if logout wrote
            // false.
            assertFalse(PreferencesUtils.getBoolean(context, ConfigURL.IS_LOGIN, true));
            assertEquals("", PreferencesUtils.getString(context, ConfigURL.USER_INFO, null));
            assertTrue(main.isFinishing() && web.isFinishing());
            // The restart is started from the application context, so it is read from the
            // application's shadow.
            Intent restart = shadowOf((android.app.Application) context).getNextStartedActivity();
            assertEquals(choice[1], restart.getComponent().getClassName());
        }
    }

    /**
     * The page asks for photos: the album (EasyPhotos stand-in) opens the system picker, which returns the files;
     * {@code before} runs before the album's result reaches the page.
     */
    private void pickPhotos(PublicWebActivity web, PublicWebActivity.AndroidInterfaceWeb radio, Runnable before,
                            File... photos) throws Throwable {
        // The page asks for up to 3 photos. The album must be opened with request code 1024 and a
        // count of 3.
        js(() -> radio.addphoto("{\"index\":3}"));
        ShadowActivity.IntentForResult album = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(1024, album.requestCode);
        assertEquals(3, album.intent.getIntExtra(PickActivity.EXTRA_COUNT, 0));
        // Robolectric does not launch started activities, so the album is built and set up by hand
        // and recorded for tearDown.
        ActivityController<PickActivity> controller = Robolectric.buildActivity(PickActivity.class, album.intent);
        started.add(controller);
        PickActivity pick = controller.setup().get();
        ShadowActivity.IntentForResult system = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, system.intent.getAction());
        // The first URI creates the ClipData and the rest are appended. photos must not be empty,
        // or photos[0] throws.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(photos[0]));
        for (int i = 1; i < photos.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(photos[i])));
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        // Delivers the system picker's result to the album, which then finishes with its own
        // result.
        shadowOf(pick).receiveResult(system.intent, Activity.RESULT_OK, picked);
        waitFor(pick::isFinishing);
        if (before != null) {
            before.run();
        }
        // Forwards the album's result to the page's screen. Running before just ahead of this lets
        // a file vanish after picking.
        shadowOf(web).receiveResult(album.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // The wait dialog must be showing as the upload starts.
        assertTrue(of(ShadowDialog.getLatestDialog()).contains("上传中，请稍后..."));
    }

    private PublicWebActivity openWeb(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicWebActivity.class)
                .putExtra(ConfigURL.PUBLIC_WEB_INFO, url);
        return start(Robolectric.buildActivity(PublicWebActivity.class, intent));
    }

    private <T extends Activity> T start(ActivityController<T> controller) {
        started.add(controller);
        T activity = controller.setup().get();
        // Idles so work posted during setup runs before the test inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The AgentWeb stand-in's WebView, which must sit in the layout's own container. */
    private static WebView webView(Activity activity, int container) {
        // Asserts that the container exists and that the WebView is its direct child.
        ViewGroup parent = activity.findViewById(container);
        assertNotNull(parent);
        WebView view = (WebView) parent.getChildAt(0);
        assertSame(parent, view.getParent());
        return view;
    }

    private static PublicWebActivity.AndroidInterfaceWeb radio(PublicWebActivity activity) {
        return (PublicWebActivity.AndroidInterfaceWeb) shadowOf(webView(activity, R.id.public_web_lin)).getJavascriptInterface("radio");
    }

    /** The page finished loading, as the WebView reports it to the activity's client. */
    private static void finishLoading(WebView view, String url) {
        // Calls onPageFinished on the client the activity installed, then idles so that the
        // loading dialog's dismissal runs.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the bridge as a page does: on a thread that is not the main thread. */
    private static void js(Runnable call) throws Throwable {
        // The one-element array carries any throwable from the bridge thread back to the test
        // thread, where it is rethrown so assertion errors still fail the test.
        Throwable[] failure = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        }, "JavaBridge");
        bridge.start();
        // Joins before idling so that all UI work the call posted is already queued on the main
        // looper.
        bridge.join();
        if (failure[0] != null) {
            throw failure[0];
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(Activity activity) {
        // Sends the back key through onKeyDown, the path the screens use for web-history back
        // handling.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void assertTip(String message) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && of(ShadowDialog.getLatestDialog()).contains(message));
        // Idles three seconds of main-looper time so the tip can close and its dismiss listener
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private File image(String name, byte[] content) throws Exception {
        // Written in the app's cache directory and recorded for deletion.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), content);
        files.add(file);
        return file;
    }

    private static String page(String url) throws Exception {
        // Decodes the served page as UTF-8 so the non-ASCII texts match.
        return new String(bytes(url), "UTF-8");
    }

    private static byte[] bytes(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    private static void drainStarted() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Pops queued intents until none are left.
        while (app.getNextStartedActivity() != null) {
            // screens started before this point
        }
    }
}
