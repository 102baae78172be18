/*
 * Signs the user in through WeChat or QQ and hands the resulting profile to the app's own login
 * endpoints. A WeChat tap sends an auth request through the WeChat SDK. The returned code arrives
 * as an EventBus message, is exchanged for an access token and openid, then for the user profile,
 * which is posted to ConfigURL.LOGIN_WECHAT. A QQ tap runs the Tencent login: its JSON result is
 * kept in qqLoginInfo, its token is set on mTencent, and it is merged with the fetched user info
 * and the unionid before being posted to ConfigURL.LOGIN_QQ. Both paths end alike: on state 200
 * the reply data is stored in preferences, then a success tip leads either to BindMobileActivity
 * or to a broadcast.
 */
package com.valronor.universal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.valronor.universal.fragment.login.LoginSmFragment;
import com.valronor.universal.model.EventMessageBean;
import com.valronor.universal.utils.FragmentUtils;
import com.valronor.universal.utils.OkHttpUtil;
import com.valronor.universal.utils.PreferencesUtils;
import com.kongzue.dialog.v3.TipDialog;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */

public class LoginActivity extends BaseCompatActivity {

    private FrameLayout loginFrame;
    private RadioButton loginWeChat, loginQQ;

    /**
     * Registered with WECHAT_APPID in onCreate, so it must exist before any WeChat tap sends a
     * request.
     */
    private IWXAPI mWxApi;  //微信
    /**
     * Created in onCreate; initLoginID later stores the openid and token on it, and getUserInfo
     * reads them back through getQQToken.
     */
    Tencent mTencent;  //QQ

    /**
     * Raw QQ login result, kept so getQQInfoListener can merge it with the user profile later; it
     * stays null until loginListener completes, so the profile step must come after the login
     * step.
     */
    private JSONObject qqLoginInfo = null;


    /**
     * Receives the QQ login result, both from mTencent.login and from onActivityResult forwarding;
     * error, cancel and warning do nothing, so the user stays on this screen with no message.
     */
    private IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            qqLoginInfo = (JSONObject) response;
            initLoginID(qqLoginInfo);
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onWarning(int i) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Registered here and unregistered in onDestroy, so onMessageEvent only receives messages
        // while this activity is alive.
        EventBus.getDefault().register(this);


        // Created with a null app id; registerApp on the next line supplies WECHAT_APPID before
        // any request is sent.
        mWxApi = WXAPIFactory.createWXAPI(this, null);
        mWxApi.registerApp(ConfigURL.WECHAT_APPID);   //微信初始化

        mTencent = Tencent.createInstance(ConfigURL.QQ_APPID, getApplicationContext());
        initView();
    }

    private void initView() {
        loginFrame = findViewById(R.id.login_fragment);
        loginWeChat = findViewById(R.id.login_wechat);    //微信登录
        loginQQ = findViewById(R.id.login_qq);  //QQ登录

        FragmentUtils.addFragment(getSupportFragmentManager(),
                new LoginSmFragment(), R.id.login_fragment, false, false);

        loginWeChat.setOnClickListener((v) -> {
            // The installed-package scan runs first; without the client no request is sent and a
            // warning tip shows for 2000 ms instead.
            if (isWeixinAvilible(this)) {
                final SendAuth.Req req = new SendAuth.Req();
                // The snsapi_userinfo scope is what later lets getPersonMessage fetch the profile;
                // the state value is sent as is and is not checked anywhere in this class when the
                // code comes back.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                mWxApi.sendReq(req);
            } else {
                TipDialog.show(this, "请先安装微信客户端!", TipDialog.TYPE.WARNING).setTipTime(
                        2000);
            }
        });

        // The result reaches loginListener, either directly or through onActivityResult below.
        loginQQ.setOnClickListener((v) -> mTencent.login(this, "all", loginListener));

    }

    /**
     * MAIN thread mode delivers the event on the UI thread; code 2020 carries the WeChat auth code
     * in getMsg and starts the token exchange, while code 3030 currently triggers nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessageBean messageBean) {
        if (messageBean.getCode() == 2020) {   //如果是微信，就获取code
            getAccessToken(messageBean.getMsg());
        } else if (messageBean.getCode() == 3030) {

        }

    }

    /**
     * 获取私有授权
     *
     * @param code
     */
    public void getAccessToken(String code) {
        // Builds the token request from the app id, secret and code; on success it reads
        // access_token and openid and chains into getPersonMessage. A reply lacking either key
        // throws JSONException, which is only printed, so the login chain stops without any
        // message.
        Log.d("测试", "-----获取到的code----" + code);
        //code请求参数
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                + ConfigURL.WECHAT_APPID + "&secret=" + ConfigURL.WECHAT_APP_SECRET +
                "&code=" + code + "&grant_type=authorization_code";
        OkHttpUtil.getInstance().getDataAsyn(url, new OkHttpUtil.NetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // string() consumes the body, so it is read once and kept in a local.
                String string = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    String accessToken = jsonObject.getString("access_token");
                    String openId = jsonObject.getString("openid");
                    getPersonMessage(accessToken, openId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                Toast.makeText(LoginActivity.this, "通过code获取数据没有成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取用户个人信息
     */

    private void getPersonMessage(String accessToken, String openId) {
        // Fetches the WeChat profile with the token and openid from getAccessToken, adds type and
        // status, and posts the whole object to LOGIN_WECHAT; the app server's reply then decides
        // between phone binding and finishing login.
        Log.d("测试", "----------" + openId);
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken
                + "&openid=" + openId;
        OkHttpUtil.getInstance().getDataAsyn(url, new OkHttpUtil.NetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    // Both values are set to 1 on the profile before it is posted; the server
                    // receives them along with every profile field.
                    jsonObject.put("type", 1);
                    jsonObject.put("status", 1);
                    Log.d("微信个人信息", "------获取到的个人信息------" + jsonObject.toString());

                    //unionid
                    String unionid = jsonObject.getString("unionid");

                    // The body is the full profile plus type and status; unionid was read just
                    // before, so a profile without it throws and the post never happens.
                    OkHttpUtil.getInstance().postJsonAsyn(ConfigURL.LOGIN_WECHAT,
                            jsonObject.toString(), new OkHttpUtil.NetCall() {
                                @Override
                                public void success(Call call, Response response) throws IOException {
                                    String string = response.body().string();
                                    Log.d("测试-微信登录", string + "");
                                    try {
                                        JSONObject replyObj = new JSONObject(string);
                                        // Only state 200 counts as success; any other state shows
                                        // the server's msg as a 2000 ms warning.
                                        int state = replyObj.getInt("state");
                                        String msg = replyObj.getString("msg");
                                        if (state == 200) {
                                            JSONObject dataObj = replyObj.getJSONObject("data");

                                            // The login flag and the user JSON are saved before
                                            // the tip shows, so they persist even if the user
                                            // leaves during the dialog.
                                            PreferencesUtils.putBoolean(LoginActivity.this,
                                                    ConfigURL.IS_LOGIN, true);
                                            PreferencesUtils.putString(LoginActivity.this,
                                                    ConfigURL.USER_INFO, dataObj.toString());

                                            // getString throws when mobile or id is missing, which
                                            // ends this handler after the preferences above are
                                            // already written.
                                            String phoneStr = dataObj.getString("mobile");

                                            String userId = dataObj.getString("id");

                                            // Navigation waits until the 2000 ms success tip is
                                            // dismissed.
                                            TipDialog.show(LoginActivity.this, msg, TipDialog.TYPE.SUCCESS).setTipTime(
                                                    2000
                                            ).setOnDismissListener(() -> {
                                                // An empty or null mobile sends the user to
                                                // BindMobileActivity with user_id and the unionid
                                                // under the key uinon_id; otherwise the phone is
                                                // stored and the login is announced by broadcast.
                                                if (TextUtils.isEmpty(phoneStr)) {
                                                    Intent intent = new Intent(LoginActivity.this,
                                                            BindMobileActivity.class);
                                                    intent.putExtra("user_id", userId);
                                                    intent.putExtra("uinon_id", unionid);
                                                    startActivity(intent);
                                                    // Finishing removes the login screen, so Back from
                                                    // the binding screen does not return here.
                                                    finish();
                                                } else {
                                                    PreferencesUtils.putString(LoginActivity.this,
                                                            ConfigURL.USER_PHONE, phoneStr);
                                                    // In this branch the activity does not finish
                                                    // itself; what happens next is left to whoever
                                                    // handles this broadcast action.
                                                    Intent intent = new Intent("com.valronor.academic.loginout");
                                                    sendBroadcast(intent);
                                                }
                                            });
                                        } else {
                                            TipDialog.show(LoginActivity.this, msg, TipDialog.TYPE.WARNING).setTipTime(
                                                    2000);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void failed(Call call, IOException e) {

                                }
                            });


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                Toast.makeText(LoginActivity.this, "通过code获取数据没有成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A ret of 0 is the only case acted on: the token with its expiry and the openid go onto
     * mTencent, and the profile is requested. Any other ret, or a missing key, leaves the flow
     * stopped silently.
     */
    private void initLoginID(JSONObject json) {
        try {
            int ret = json.getInt("ret");
            if (0 == ret) {
                String token = json.getString("access_token");
                String expires = json.getString("expires_in");
                String openId = json.getString("openid");
                mTencent.setOpenId(openId);
                mTencent.setAccessToken(token, expires);
                // 获取用户信息
                getUserInfo();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取QQ用户信息
     */
    private void getUserInfo() {
        // Built from the token that initLoginID just set, so this must run after it.
        UserInfo info = new UserInfo(this, mTencent.getQQToken());
        info.getUserInfo(getQQInfoListener);

    }

    /**
     * 获取QQ用户信息返回接口
     */
    private final IUiListener getQQInfoListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {

            try {
                // Merges qqLoginInfo (token, openid) with the profile; on a key clash the profile
                // value wins, and every merged value becomes a string.
                JSONObject qqUserInfo = (JSONObject) response;
                Log.d("测试qq用户信息", qqUserInfo.toString());

                //组合qq用户信息以及qqopenid
                String qqAllInfo = combineJson(qqLoginInfo.toString(), qqUserInfo.toString());

                getQQUnionid(qqAllInfo);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onWarning(int i) {

        }
    };

    /**
     * 获取QQ UNIONID
     */
    private void getQQUnionid(String qqAllInfo) {
        // Calls the QQ me endpoint with unionid=1 using the token from the merged JSON. The reply
        // is text wrapped around a JSON object, so the substring from the first "{" to the first
        // "}" extracts it. For cb( {"a":"1"} ); this gives {"a":"1"}, which holds only while that
        // object has no nested braces.
        try {
            JSONObject jsonObject = new JSONObject(qqAllInfo);
            String access_token = jsonObject.getString("access_token");
            OkHttpUtil.getInstance().getDataAsyn("https://graph.qq.com/oauth2.0/me?access_token="
                    + access_token + "&unionid=1", new OkHttpUtil.NetCall() {

                @Override
                public void success(Call call, Response response) throws IOException {
                    String string = response.body().string().trim();
                    String qqUnionID = string.substring(string.indexOf("{"), string.indexOf("}") + 1);
                    try {
                        // Adds the unionid reply to the login and profile fields, then sets type
                        // and status to 1 before posting everything to LOGIN_QQ.
                        String qqAllInfoWithUnionId = combineJson(qqAllInfo, qqUnionID);   //qq全部信息
                        JSONObject jsonObjectQQAll = new JSONObject(qqAllInfoWithUnionId);
                        jsonObjectQQAll.put("type", 1);
                        jsonObjectQQAll.put("status", 1);

                        OkHttpUtil.getInstance().postJsonAsyn(ConfigURL.LOGIN_QQ,
                                jsonObjectQQAll.toString(), new OkHttpUtil.NetCall() {
                                    @Override
                                    public void success(Call call, Response response) throws IOException {
                                        String string = response.body().string();
                                        Log.d("测试QQ登录返回", string + "");
                                        try {
                                            JSONObject replyObj = new JSONObject(string);
                                            int state = replyObj.getInt("state");
                                            String msg = replyObj.getString("msg");
                                            if (state == 200) {
                                                JSONObject dataObj = replyObj.getJSONObject("data");

                                                PreferencesUtils.putBoolean(LoginActivity.this,
                                                        ConfigURL.IS_LOGIN, true);
                                                PreferencesUtils.putString(LoginActivity.this,
                                                        ConfigURL.USER_INFO, dataObj.toString());

                                                String phoneStr = dataObj.getString("mobile");

                                                // This path takes the union id from the server's
                                                // data rather than from the value fetched above, and
                                                // passes it on under the same uinon_id extra as the
                                                // WeChat path.
                                                String qq_unionid = dataObj.getString("uinon_id");

                                                String userId = dataObj.getString("id");

                                                TipDialog.show(LoginActivity.this, msg, TipDialog.TYPE.SUCCESS).setTipTime(
                                                        2000
                                                ).setOnDismissListener(() -> {
                                                    if (TextUtils.isEmpty(phoneStr)) {
                                                        Intent intent = new Intent(LoginActivity.this,
                                                                BindMobileActivity.class);
                                                        intent.putExtra("user_id", userId);
                                                        intent.putExtra("uinon_id", qq_unionid);
                                                        startActivity(intent);
                                                        finish();
                                                    } else {
                                                        PreferencesUtils.putString(LoginActivity.this,
                                                                ConfigURL.USER_PHONE, phoneStr);
                                                        Intent intent = new Intent("com.valronor.academic.loginout");
                                                        sendBroadcast(intent);
                                                    }

                                                });
                                            } else {
                                                TipDialog.show(LoginActivity.this, msg, TipDialog.TYPE.WARNING).setTipTime(
                                                        2000);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }


                                    }

                                    @Override
                                    public void failed(Call call, IOException e) {

                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs once the post is queued, not after it completes.
                    Log.d("测试获取unionid", qqUnionID);
                }

                @Override
                public void failed(Call call, IOException e) {

                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty or null inputs short-circuit: an empty str2 returns str1 unchanged, and an empty str1
     * returns str2; otherwise both are parsed and merged into the first.
     */
    private String combineJson(String str1, String str2) throws JSONException {
        if (str2 == null || str2.isEmpty()) {
            return str1;
        }
        if (str1 == null || str1.isEmpty()) {
            return str2;
        }
        JSONObject obj1 = new JSONObject(str1);
        JSONObject obj2 = new JSONObject(str2);
        obj1 = combineJson(obj1, obj2);
        return obj1.toString();
    }

    /**
     * Copies every key of obj2 into obj1, overwriting existing ones. optString turns each value
     * into text, so merging {"ret":0} yields "ret":"0". obj1 is changed in place and also
     * returned.
     */
    private JSONObject combineJson(JSONObject obj1, JSONObject obj2) throws JSONException {
        final Iterator<String> it = obj2.keys();
        while (it.hasNext()) {
            String key = it.next();
            obj1.put(key, obj2.optString(key));
        }
        return obj1;
    }


    /**
     * 判断微信是否是安装
     *
     * @param context
     * @return
     */
    public static boolean isWeixinAvilible(Context context) {
        // Scans every installed package for com.tencent.mm and stops at the first match; a null
        // list or no match gives false.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the QQ SDK with loginListener, so a login completed in the QQ app
        // reaches onComplete.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus drops this instance.
        EventBus.getDefault().unregister(this);
    }
}
