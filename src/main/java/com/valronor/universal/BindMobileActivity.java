/*
 * Lets a user bind a mobile number to an account. The intent supplies user_id and uinon_id, then
 * the user enters a phone number, requests an SMS code, and submits the number and code. Both
 * buttons check that the number is non-empty and passes PhoneUtils.isMobileNO before sending any
 * request, and the confirm button also needs a non-empty code. A successful bind saves the number
 * under ConfigURL.USER_PHONE and sends the logout broadcast. The skip link sends the same
 * broadcast after storing an empty number. dispatchKeyEvent swallows the back key.
 */
package com.valronor.universal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valronor.universal.utils.CountDownTimerUtils;
import com.valronor.universal.utils.PhoneUtils;
import com.valronor.universal.utils.PreferencesUtils;
import com.kongzue.dialog.v3.TipDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMobileActivity extends BaseCompatActivity {

    private TextView bindMobilePass;
    private EditText bindMobilePhone;
    private EditText bindMobileSmCode;
    private Button bindMobileGetSmCode;
    private Button bindMobileSure;
    /**
     * The same object as this, kept so lambdas and callbacks can cast it to AppCompatActivity for
     * TipDialog.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        context = BindMobileActivity.this;
        initView();
        initData();
    }

    private void initView() {
        bindMobilePass = findViewById(R.id.bind_mobile_pass);
        // Skipping stores an empty string instead of removing the key, so anything that reads
        // USER_PHONE afterwards gets "".
        bindMobilePass.setOnClickListener(v->{
            //清除手机号
            PreferencesUtils.putString(BindMobileActivity.this, ConfigURL.USER_PHONE, "");
            //退出登录
            Intent intent = new Intent("com.valronor.academic.loginout");
            // Received by the LoginOutBroadcastReceiver that BaseCompatActivity registers while an
            // activity is resumed.
            sendBroadcast(intent);
        });
        bindMobilePhone = findViewById(R.id.bind_mobile_phone);
        bindMobileSmCode = findViewById(R.id.bind_mobile_sm_code);
        bindMobileGetSmCode = findViewById(R.id.bind_mobile_get_sm_code);
        bindMobileSure = findViewById(R.id.bind_mobile_sure);
    }

    private void initData() {
        /*获取数据*/
        Intent intent = getIntent();
        String userId = intent.getStringExtra("user_id");
        // The sender must use the key "uinon_id" exactly; any other key leaves unionId null.
        String unionId = intent.getStringExtra("uinon_id");
        /*设置获取验证码按钮点击监听事件*/
        bindMobileGetSmCode.setOnClickListener(v->{
            // Trimmed so surrounding spaces neither count as input nor fail the format check.
            String phoneNO = bindMobilePhone.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNO)) {
                TipDialog.show((AppCompatActivity) context, "请输入手机号", TipDialog.TYPE.WARNING);
            } else if (!PhoneUtils.isMobileNO(phoneNO)) {
                TipDialog.show((AppCompatActivity) context, "手机号格式错误", TipDialog.TYPE.WARNING);
            } else {
                // Reached only for a non-empty number that passes PhoneUtils.isMobileNO.
                getSmCode(phoneNO);
            }
        });
        /*设置确定按钮点击监听事件*/
        bindMobileSure.setOnClickListener(v->{
            String phoneNO = bindMobilePhone.getText().toString().trim();
            String smCode = bindMobileSmCode.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNO)) {
                TipDialog.show((AppCompatActivity) context, "请输入手机号", TipDialog.TYPE.WARNING);
            } else if (!PhoneUtils.isMobileNO(phoneNO)) {
                TipDialog.show((AppCompatActivity) context, "手机号格式错误", TipDialog.TYPE.WARNING);
            } else if (TextUtils.isEmpty(smCode)) {
                TipDialog.show((AppCompatActivity) context, "请输入验证码", TipDialog.TYPE.WARNING);
            } else {
                // userId and unionId are read from the intent once, in initData, and reused on
                // every confirm press.
                toBindPhone(phoneNO, smCode, userId, unionId);
            }
        });
    }

    /**
     * 获取短信验证码
     */
    private void getSmCode(String mobile) {
        /*--------请求验证码接口----------*/
        OkGo.<String>post(ConfigURL.YZM)
                .tag(this)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("mobile", mobile)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.d("测试-获取验证码成功",response.body());

                        try {
                            // The body must be JSON with an int "state" and a string "msg". A
                            // non-JSON body or a missing key throws JSONException, which is only
                            // printed, so the user sees no dialog.
                            JSONObject jsonObject = new JSONObject(response.body());
                            int state = jsonObject.getInt("state");
                            String msg = jsonObject.getString("msg");

                            // 200 is the only success state; any other value shows the server's
                            // msg as a warning.
                            if (state == 200) {
                                TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.SUCCESS).setTipTime(2000)
                                        .setOnDismissListener(() -> {
                                            // The 60000 ms countdown, in 1000 ms steps, starts
                                            // only after the 2000 ms success tip closes, so it
                                            // begins about two seconds after the reply.
                                            new CountDownTimerUtils(bindMobileGetSmCode, 60000, 1000).start();//倒计时
                                        });
                            } else {
                                TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.WARNING).setTipTime(2000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Failures are only logged. Concatenating turns a null body into the text
                        // "null" instead of passing null to Log.d.
                        Log.d("测试-获取验证码失败",""+response.body());
                    }
                });
    }


    /**
     * 绑定手机号
     */
    private void toBindPhone(String mobile, String yzm, String user_id, String unionid) {

        // Binding goes to ConfigURL.LOGIN_WECHAT with type "2" and status 1, sent along with the
        // number, code, unionid and user_id.
        OkGo.<String>post(ConfigURL.LOGIN_WECHAT)
                .tag(this)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("type","2")
                .params("status",1)
                .params("mobile", mobile)
                .params("unionid",unionid)
                .params("user_id",user_id)
                .params("yzm", yzm)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.d("测试-绑定手机号",""+response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int state = jsonObject.getInt("state");
                            String msg = jsonObject.getString("msg");

                            if (state == 200) {
                                // Saving and broadcasting wait for the tip to close, so the
                                // success message stays visible for its 2000 ms first.
                                TipDialog.show((AppCompatActivity)context, msg, TipDialog.TYPE.SUCCESS).setTipTime(2000)
                                        .setOnDismissListener(() -> {

                                            //存储手机号
                                            PreferencesUtils.putString(BindMobileActivity.this, ConfigURL.USER_PHONE, mobile);
                                            // The same logout broadcast as the skip link, but here
                                            // the real number has just been saved.
                                            Intent intent = new Intent("com.valronor.academic.loginout");
                                            sendBroadcast(intent);
                                        });
                            } else {
                                TipDialog.show((AppCompatActivity) context, msg, TipDialog.TYPE.WARNING).setTipTime(2000);
                            }
                        } catch (JSONException e) {
                            // A parse failure is only printed, so neither a success nor a warning
                            // dialog appears.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A network failure is only logged; the user gets no dialog and can press
                        // confirm again.
                        Log.d("测试-绑定失败",""+response.body());
                    }
                });



    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        if (code == KeyEvent.KEYCODE_BACK) {
            // Consuming every back-key event here, both down and up, stops it before onKeyDown or
            // onBackPressed, so the back key never leaves this screen.
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }

    }


}
