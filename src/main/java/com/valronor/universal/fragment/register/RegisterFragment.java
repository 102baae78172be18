/*
 * Runs the phone-number registration screen. onCreateView inflates the layout and finds the six
 * views, then onActivityCreated wires the back, get-code and submit buttons, so the views exist
 * before any listener reads them. Both buttons check the trimmed phone number locally before any
 * request is sent. getSmCode posts the number and, on a state 200 reply, starts a countdown on the
 * get-code button. toRegister posts the number, code and password; on state 200 it stores the
 * login flag, the returned user data and the phone in preferences, then broadcasts the loginout
 * action.
 */
package com.valronor.universal.fragment.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valronor.universal.ConfigURL;
import com.valronor.universal.R;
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

/**
 * 注册：手机号 + 短信验证码 + 密码；成功后与登录一样保存登录信息并发送 loginout 广播
 */
public class RegisterFragment extends Fragment {

    /**
     * These views are found in onCreateView and stay null until it runs; the listeners set in
     * onActivityCreated depend on them.
     */
    private ImageView registerBack;
    private EditText registerPhone;
    private EditText registerSmCode;
    private Button registerGetSmCode;
    private EditText registerPass;
    private Button registerSure;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout_ attributes of the layout's root view get no parent
        // LayoutParams at inflate time.
        View view=inflater.inflate(R.layout.fragment_register,null);

        registerBack=view.findViewById(R.id.register_back);
        registerPhone=view.findViewById(R.id.register_phone);
        registerSmCode=view.findViewById(R.id.register_sm_code);
        registerGetSmCode=view.findViewById(R.id.register_get_sm_code);
        registerPass=view.findViewById(R.id.register_pass);
        registerSure=view.findViewById(R.id.register_sure);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Back closes the whole host activity, not only this fragment.
        registerBack.setOnClickListener(view -> getActivity().finish());

        registerGetSmCode.setOnClickListener(view -> {
            // Trimming turns an input of only spaces into "", so it gets the empty-number warning
            // and not the format warning.
            String phoneNo=registerPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNo)){
                // TipDialog needs an AppCompatActivity, so the host must be one or this cast
                // throws ClassCastException.
                TipDialog.show((AppCompatActivity) getContext(),"请输入手机号", TipDialog.TYPE.WARNING);
            }else if (!PhoneUtils.isMobileNO(phoneNo)){
                TipDialog.show((AppCompatActivity) getContext(),"手机号格式错误", TipDialog.TYPE.WARNING);
            }else {
                getSmCode(phoneNo);
            }
        });

        // The checks run in order and only the first failure is shown. For example, an empty phone
        // and an empty password show just the phone warning.
        registerSure.setOnClickListener(view -> {
            String phoneNo=registerPhone.getText().toString().trim();
            String code=registerSmCode.getText().toString().trim();
            String pass=registerPass.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNo)){
                TipDialog.show((AppCompatActivity) getContext(),"请输入手机号", TipDialog.TYPE.WARNING);
            }else if (!PhoneUtils.isMobileNO(phoneNo)){
                TipDialog.show((AppCompatActivity) getContext(),"手机号格式错误", TipDialog.TYPE.WARNING);
            }else if (TextUtils.isEmpty(code)){
                TipDialog.show((AppCompatActivity) getContext(),"请输入验证码", TipDialog.TYPE.WARNING);
            }else if (TextUtils.isEmpty(pass)){
                TipDialog.show((AppCompatActivity) getContext(),"请输入密码", TipDialog.TYPE.WARNING);
            }else {
                // The password is trimmed too, so leading or trailing spaces are never sent.
                toRegister(phoneNo,code,pass);
            }
        });
    }

    /**
     * 获取短信验证码
     */
    private void getSmCode(String phone) {
        // NO_CACHE means every tap sends a fresh request and never reuses a stored reply.
        // tag(this) marks the request with this fragment.
        OkGo.<String>post(ConfigURL.YZM)
                .tag(this)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("mobile",phone)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The reply can arrive after the fragment has detached; then getActivity()
                        // is null and the reply is dropped.
                        if (getActivity() == null) return;
                        try {
                            // The body must be a JSON object with "msg" and an integer "state". A
                            // non-JSON body or a missing key throws JSONException, which only
                            // prints a stack trace, so the user sees nothing.
                            JSONObject jsonObject=new JSONObject(response.body());
                            String msg=jsonObject.getString("msg");
                            if (jsonObject.getInt("state")==200){
                                // The countdown starts only when the 2000 ms tip closes. It then
                                // locks the button for 60000 ms in 1000 ms ticks, which is 60
                                // ticks.
                                TipDialog.show((AppCompatActivity) getActivity(), msg, TipDialog.TYPE.SUCCESS)
                                        .setTipTime(2000)
                                        .setOnDismissListener(() -> new CountDownTimerUtils(registerGetSmCode, 60000, 1000).start());//倒计时
                            }else {
                                // Any state other than 200 shows the server's msg as a warning and
                                // starts no countdown, so the button stays usable.
                                TipDialog.show((AppCompatActivity) getActivity(),msg, TipDialog.TYPE.WARNING)
                                        .setTipTime(2000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Network and HTTP failures are only logged. Concatenating with "" makes a
                        // null body log as the text "null".
                        Log.d("测试-获取验证码失败", response.body()+"");
                    }
                });
    }

    /**
     * 注册，成功即登录
     */
    private void toRegister(String phoneNo, String code, String pass) {
        OkGo.<String>post(ConfigURL.REGISTER)
                .tag(this)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("mobile",phoneNo)
                .params("yzm",code)
                .params("pass",pass)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The same guard applies: a reply that arrives after detach is ignored,
                        // and nothing is saved.
                        if (getActivity() == null) return;
                        Log.d("测试-注册", response.body()+"");
                        try {
                            JSONObject jsonObject=new JSONObject(response.body());
                            String msg=jsonObject.getString("msg");
                            if (jsonObject.getInt("state")==200){
                                // "data" is read before any preference is written. If it is
                                // missing, the JSONException leaves the stored login state
                                // untouched.
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                // Login is persisted before the tip is shown, so it is saved even
                                // if the fragment goes away before the tip closes.
                                PreferencesUtils.putBoolean(getContext(),ConfigURL.IS_LOGIN,true);
                                // USER_INFO holds the data object as JSON text. CommentFragment
                                // later reads its "id" and "token" keys.
                                PreferencesUtils.putString(getContext(),ConfigURL.USER_INFO,dataObject.toString());
                                PreferencesUtils.putString(getContext(),ConfigURL.USER_PHONE,phoneNo);
                                TipDialog.show((AppCompatActivity) getActivity(),msg, TipDialog.TYPE.SUCCESS)
                                        .setTipTime(2000)
                                        .setOnDismissListener(() -> {
                                            // This listener runs about 2000 ms later, so the
                                            // activity may be gone by then; it is checked again.
                                            if (getActivity() == null) return;
                                            // Receivers of this action learn that the login state
                                            // changed. It is sent only after the success tip has
                                            // closed.
                                            getActivity().sendBroadcast(new Intent("com.valronor.academic.loginout"));
                                        });
                            }else {
                                TipDialog.show((AppCompatActivity) getActivity(),msg, TipDialog.TYPE.WARNING)
                                        .setTipTime(2000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A failed registration is only logged; no tip is shown and nothing is
                        // stored.
                        Log.d("测试-注册失败", response.body()+"");
                    }
                });
    }
}
