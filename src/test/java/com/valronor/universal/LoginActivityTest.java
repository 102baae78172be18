/*
 * Drives the login, register, password-reset and phone-binding screens under Robolectric against
 * the in-process backend that TestSupport starts. Each test types into fields, taps views by their
 * shown text and waits for the tip dialog that the flow shows. Success is judged by the
 * preferences a login writes (the login flag, the stored user JSON and the phone) and by
 * assertRestarted, which expects the loginout broadcast, the screen finishing and MainActivity
 * started next. The main looper's clock is moved forward with passTime, so countdowns and delayed
 * steps run without waiting in real time.
 */
package com.valronor.universal;

import static com.valronor.universal.TestSupport.click;
import static com.valronor.universal.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.valronor.universal.server.BackendServer;
import com.valronor.universal.utils.PreferencesUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Jobs 3 to 9: SMS and password login, register, password reset screens, WeChat, QQ, phone binding. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The application of the running test; preferences, broadcasts and started-activity records
     * are all read through it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // ActivityCollector keeps its activities in a static list, so it is emptied before each
        // test; otherwise screens built by an earlier test would still be in it when a login
        // closes the screens.
        Field field = ActivityCollector.class.getDeclaredField("activities");
        field.setAccessible(true);
        ((List<?>) field.get(null)).clear();
    }

    @Test
    public void smsLogin() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.login_sm_phone, "13800000002");
        click(root(activity), "获取验证码");
        waitTip("验证码已发送");
        // Two seconds of looper time let the countdown start; the button must then show the
        // countdown text and stay disabled.
        passTime(2000);
        Button getCode = activity.findViewById(R.id.login_sm_get_sm_code);
        assertEquals("60s后重新获取", getCode.getText().toString());
        assertFalse(getCode.isEnabled());

        // The server records the code it sent to each number, so the test reads the real code
        // instead of guessing it.
        String code = BackendServer.lastCode("13800000002");
        // A wrong code derived from the real one: add one, wrap with % 1000000 and pad to six
        // digits, so 123456 becomes 123457 and 999999 becomes 000000; the result can never equal
        // the real code.
        type(activity, R.id.login_sm_code, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        click(root(activity), "登录");
        waitTip("验证码错误或已失效");
        assertFalse(PreferencesUtils.getBoolean(app, ConfigURL.IS_LOGIN, false));

        // The same screen is reused: the correct code replaces the wrong one and the login is sent
        // again.
        type(activity, R.id.login_sm_code, code);
        click(root(activity), "登录");
        waitTip("登录成功");
        // The expected user id is the one the in-process server holds for this number.
        assertLoggedIn(2, "13800000002");
        assertRestarted(activity);
    }

    @Test
    public void passwordLogin() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        toPasswordLogin(activity);
        type(activity, R.id.login_psw_phone, "13800000003");
        type(activity, R.id.login_psw_pass, "123456");
        click(root(activity), "登录");
        waitTip("手机号或密码错误");
        assertFalse(PreferencesUtils.getBoolean(app, ConfigURL.IS_LOGIN, false));

        // The password is padded with spaces, and the login is still expected to succeed, so the
        // spaces must not count.
        type(activity, R.id.login_psw_pass, " 345678 ");
        click(root(activity), "登录");
        waitTip("登录成功");
        assertLoggedIn(3, "13800000003");
        assertRestarted(activity);
    }

    @Test
    public void inputChecks() {
        // Checks the order of the input checks on both forms: an empty phone, then a malformed one
        // (nine digits, or not starting with 1), then an empty code or password.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.login_sm_login) != null);
        click(root(activity), "获取验证码");
        waitTip("请输入手机号");
        type(activity, R.id.login_sm_phone, "1380000000");
        click(root(activity), "登录");
        waitTip("手机号格式错误");
        type(activity, R.id.login_sm_phone, "13800000001");
        click(root(activity), "登录");
        waitTip("请输入验证码");

        toPasswordLogin(activity);
        click(root(activity), "登录");
        waitTip("请输入手机号");
        type(activity, R.id.login_psw_phone, "23800000001");
        click(root(activity), "登录");
        waitTip("手机号格式错误");
        type(activity, R.id.login_psw_phone, "13800000001");
        click(root(activity), "登录");
        waitTip("请输入密码");
        // No code was ever requested for this number, which shows that none of the rejected taps
        // reached the server.
        assertNull(BackendServer.lastCode("13800000001"));
        assertFalse(PreferencesUtils.getBoolean(app, ConfigURL.IS_LOGIN, false));
    }

    @Test
    public void register() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        toPasswordLogin(login);
        click(root(login), "注册账号");
        // Robolectric only records started activities, so the register screen is built by hand
        // from the recorded intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.register_sure) != null);

        // 已注册的手机号
        type(activity, R.id.register_phone, "13800000001");
        type(activity, R.id.register_sm_code, "123456");
        type(activity, R.id.register_pass, "abc123");
        click(root(activity), "注册");
        waitTip("该手机号已注册");

        type(activity, R.id.register_phone, "13900000009");
        click(root(activity), "获取验证码");
        waitTip("验证码已发送");
        passTime(2000);
        assertFalse(activity.findViewById(R.id.register_get_sm_code).isEnabled());
        type(activity, R.id.register_sm_code, BackendServer.lastCode("13900000009"));
        click(root(activity), "注册");
        waitTip("注册成功");
        JSONObject user = assertLoggedIn(4, "13900000009");
        assertRestarted(activity);
        // A successful registration also finishes the login screen that opened the register
        // screen.
        assertTrue(login.isFinishing());

        // A direct login with the new password must return the same token that was stored after
        // registering.
        JSONObject again = post(ConfigURL.LOGIN, "mobile=13900000009&pass=abc123", "application/x-www-form-urlencoded");
        assertEquals(200, again.getInt("state"));
        assertEquals(user.getString("token"), again.getJSONObject("data").getString("token"));
    }

    @Test
    public void forgetPasswordScreensForwardAndBack() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        toPasswordLogin(login);
        click(root(login), "忘记密码");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForgetPswActivity.class.getName(), intent.getComponent().getClassName());
        ForgetPswActivity activity = Robolectric.buildActivity(ForgetPswActivity.class, intent).setup().get();
        // Both reset steps live in one activity; the test tells them apart by which title text is
        // on screen.
        waitFor(() -> TestSupport.of(activity).contains("找回密码"));

        click(root(activity), "下一步");
        waitFor(() -> TestSupport.of(activity).contains("设置新密码") && !TestSupport.of(activity).contains("找回密码"));
        // The back button of the second step returns to the first step without finishing the
        // activity.
        activity.findViewById(R.id.create_psw_back).performClick();
        waitFor(() -> TestSupport.of(activity).contains("找回密码") && !TestSupport.of(activity).contains("设置新密码"));
        assertFalse(activity.isFinishing());
        // The back button of the first step finishes the reset screen but leaves the login screen
        // open.
        activity.findViewById(R.id.forget_psw_back).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wechatNotInstalledShowsTip() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(root(activity), "微信登录");
        waitTip("请先安装微信客户端!");
        // With no WeChat client installed only the tip appears, and no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void qqErrorLeavesLoggedOut() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(root(activity), "QQ登录");
        // After the QQ tap and three seconds no dialog is showing, nothing is stored and no screen
        // is started or finished.
        passTime(3000);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(PreferencesUtils.getBoolean(app, ConfigURL.IS_LOGIN, false));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bindMobileOrSkip() throws Exception {
        // 第三方登录（无手机号）后由 LoginActivity 打开，带 user_id / uinon_id
        JSONObject data = post(ConfigURL.LOGIN_QQ,
                "{\"openid\":\"o1\",\"unionid\":\"u1\",\"nickname\":\"qq\",\"type\":1,\"status\":1}", "application/json")
                .getJSONObject("data");
        // A QQ login with no phone number gives an empty mobile, which is the case in which the
        // bind screen is used.
        assertEquals("", data.getString("mobile"));
        // The preferences are written as a login would write them, since the bind screen is opened
        // directly here.
        PreferencesUtils.putBoolean(app, ConfigURL.IS_LOGIN, true);
        PreferencesUtils.putString(app, ConfigURL.USER_INFO, data.toString());
        // The extra keys are used exactly as the bind screen reads them, including the spelling of
        // the second one.
        Intent intent = new Intent(app, BindMobileActivity.class)
                .putExtra("user_id", data.getString("id")).putExtra("uinon_id", data.getString("uinon_id"));

        ActivityController<BindMobileActivity> bind = Robolectric.buildActivity(BindMobileActivity.class, intent).setup();
        BindMobileActivity activity = bind.get();
        type(activity, R.id.bind_mobile_phone, "13900000008");
        click(root(activity), "获取验证码");
        waitTip("验证码已发送");
        passTime(2000);
        assertFalse(activity.findViewById(R.id.bind_mobile_get_sm_code).isEnabled());
        type(activity, R.id.bind_mobile_sm_code, BackendServer.lastCode("13900000008"));
        click(root(activity), "确定");
        waitTip("绑定成功");
        passTime(2000);
        assertEquals("13900000008", PreferencesUtils.getString(app, ConfigURL.USER_PHONE, null));
        assertRestarted(activity);
        // A second QQ login by the same unionid returns the bound phone, so the binding was stored
        // on the server.
        JSONObject again = post(ConfigURL.LOGIN_QQ, "{\"unionid\":\"u1\",\"type\":1,\"status\":1}", "application/json");
        assertEquals("13900000008", again.getJSONObject("data").getString("mobile"));

        // 跳过：清空手机号，仍保持登录
        bind.pause().stop().destroy();
        shadowOf(app).clearBroadcastIntents();
        BindMobileActivity skip = Robolectric.buildActivity(BindMobileActivity.class, intent).setup().get();
        click(root(skip), "跳过");
        shadowOf(Looper.getMainLooper()).idle();
        // Skipping stores an empty phone but keeps the user logged in.
        assertEquals("", PreferencesUtils.getString(app, ConfigURL.USER_PHONE, null));
        assertTrue(PreferencesUtils.getBoolean(app, ConfigURL.IS_LOGIN, false));
        assertRestarted(skip);
    }

    private void toPasswordLogin(LoginActivity activity) {
        // The password form's views are looked up only after the switch, so each step waits for
        // the view it needs.
        waitFor(() -> activity.findViewById(R.id.login_sm_to_psw) != null);
        click(root(activity), "密码登录");
        waitFor(() -> activity.findViewById(R.id.login_psw_login) != null);
    }

    /** Stored as a login stores it: flag, the reply's data, the phone. */
    private JSONObject assertLoggedIn(int id, String phone) throws Exception {
        // The stored user JSON is parsed and returned so callers can compare its token with a
        // later login.
        assertTrue(PreferencesUtils.getBoolean(app, ConfigURL.IS_LOGIN, false));
        JSONObject user = new JSONObject(PreferencesUtils.getString(app, ConfigURL.USER_INFO, ""));
        assertEquals(id, user.getInt("id"));
        assertFalse(user.getString("token").isEmpty());
        assertEquals(phone, PreferencesUtils.getString(app, ConfigURL.USER_PHONE, null));
        return user;
    }

    /** After the tip the loginout broadcast closes the screens and opens MainActivity. */
    private void assertRestarted(Activity activity) {
        // The broadcast and the restart come after a delay, so two seconds of looper time are
        // passed first; any recorded broadcast with the loginout action counts.
        passTime(2000);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.valronor.academic.loginout".equals(i.getAction())));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.valronor.universal.MainActivity", next.getComponent().getClassName());
    }

    /**
     * Sends a raw body of the given content type straight to the server with a new OkHttpClient
     * and parses the whole reply as JSON; callers read its state and data fields.
     */
    private static JSONObject post(String url, String body, String type) throws Exception {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse(type), body)).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    private static android.view.View root(Activity activity) {
        // The decor view is the root that TestSupport.click searches for a view with the given
        // text.
        return activity.getWindow().getDecorView();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void waitTip(String text) {
        // Only the latest dialog is checked, so an older dialog with the same text does not
        // satisfy the wait; the dialog must also still be showing.
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && TestSupport.of(dialog).contains(text);
        });
    }

    private static void passTime(long ms) {
        // Moves the main looper's clock forward and runs every message that falls due, so delayed
        // posts and countdowns run at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void closingTheScreenBeforeTheReplyOrDuringTheTipCrashesNothing() {
        // The login request is sent and the screen destroyed before the reply is handled; after
        // settling, no login may be stored.
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        passwordLogin(first.get());
        first.pause().stop().destroy();
        TestSupport.settle();
        assertFalse(PreferencesUtils.getBoolean(app, ConfigURL.IS_LOGIN, false));

        ActivityController<LoginActivity> second = Robolectric.buildActivity(LoginActivity.class).setup();
        // The second time the screen lives until the tip shows and is destroyed during it; passing
        // the tip's delay must throw nothing.
        passwordLogin(second.get());
        waitTip("登录成功");
        second.pause().stop().destroy();
        passTime(2000);
    }

    /**
     * Fills in credentials that the other test shows to be correct and taps login without waiting
     * for any reply.
     */
    private void passwordLogin(LoginActivity activity) {
        toPasswordLogin(activity);
        type(activity, R.id.login_psw_phone, "13800000003");
        type(activity, R.id.login_psw_pass, "345678");
        click(root(activity), "登录");
    }
}
