/*
 * SMS-code login screen, the base screen of the login container. One button asks the server to
 * text a code to the entered phone, then starts a countdown on that button once the success tip
 * closes; another posts phone and code to the same login endpoint the password screen uses,
 * storing the same three preferences and sending the same broadcast on success. A switch button
 * puts LoginPswFragment over this screen, and close ends the activity.
 */
package com.valronor.universal.fragment.login;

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
import com.valronor.universal.utils.FragmentUtils;
import com.valronor.universal.utils.PhoneUtils;
import com.valronor.universal.utils.PreferencesUtils;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.v3.TipDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSmFragment extends Fragment {

    private ImageView loginSmClose;
    private EditText loginSmPhone;
    private EditText loginSmCode;
    private Button loginSmGetSmCode;
    private Button loginSmLogin;
    private Button loginSmToPsw;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_login_sm,null);

        loginSmClose=view.findViewById(R.id.login_sm_close);
        loginSmPhone=view.findViewById(R.id.login_sm_phone);
        loginSmCode=view.findViewById(R.id.login_sm_code);
        loginSmGetSmCode=view.findViewById(R.id.login_sm_get_sm_code);
        loginSmLogin=view.findViewById(R.id.login_sm_login);
        loginSmToPsw=view.findViewById(R.id.login_sm_to_psw);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the phone is checked here, empty first and then format; a failing check shows a
        // warning and sends nothing.
        loginSmGetSmCode.setOnClickListener(view -> {
            String phoneNo=loginSmPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNo)){
                TipDialog.show((AppCompatActivity) getContext(),"请输入手机号", TipDialog.TYPE.WARNING);
            }else if (!PhoneUtils.isMobileNO(phoneNo)){
                TipDialog.show((AppCompatActivity) getContext(),"手机号格式错误", TipDialog.TYPE.WARNING);
            }else {
                getSmCode(phoneNo);
            }
        });

        // Checks in order empty phone, phone format, empty code; the code is not compared locally,
        // only sent with the login request.
        loginSmLogin.setOnClickListener(view -> {
            String phoneNo=loginSmPhone.getText().toString().trim();
            String code=loginSmCode.getText().toString().trim();

            if (TextUtils.isEmpty(phoneNo)){
                TipDialog.show((AppCompatActivity) getContext(),"请输入手机号", TipDialog.TYPE.WARNING);
            }else if (!PhoneUtils.isMobileNO(phoneNo)){
                TipDialog.show((AppCompatActivity) getContext(),"手机号格式错误", TipDialog.TYPE.WARNING);
            }else if (TextUtils.isEmpty(code)){
                TipDialog.show((AppCompatActivity) getContext(),"请输入验证码", TipDialog.TYPE.WARNING);
            }else {
                toLogin(phoneNo,code);
            }
        });

        loginSmToPsw.setOnClickListener(view -> {
            // Passes true as the last flag; LoginPswFragment's back and switch buttons pop the
            // stack to return here.
            FragmentUtils.replaceFragment(getActivity().getSupportFragmentManager(), new LoginPswFragment(), R.id.login_fragment,true);
        });

        loginSmClose.setOnClickListener(view -> {
            // Closes the whole activity rather than popping a fragment.
            getActivity().finish();
        });

    }

    private void getSmCode(String phone) {
        // Tagged with this fragment for cancel-by-tag in OkGo; NO_CACHE so each press reaches the
        // server.
        OkGo.<String>post(ConfigURL.YZM)
                .tag(this)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("mobile",phone)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Drops a reply that lands after the fragment is detached, as the tip
                        // needs its activity.
                        if (getActivity() == null) return;
                        Log.d("测试-获取验证码成功", response.body());
                        try {
                            JSONObject jsonObject=new JSONObject(response.body());
                            int state=jsonObject.getInt("state");
                            // msg is read before the state check, so a reply lacking it goes to
                            // the catch and shows nothing.
                            String msg =jsonObject.getString("msg");
                            if (state==200){
                                TipDialog.show((AppCompatActivity) getActivity(), msg, TipDialog.TYPE.SUCCESS)
                                        .setTipTime(2000)
                                        .setOnDismissListener(new OnDismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                // Created and started only after the 2000 success
                                                // tip closes, so the countdown never begins at the
                                                // moment of the reply; it is handed this same button
                                                // with 60000 and 1000.
                                                CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(loginSmGetSmCode, 60000, 1000);
                                                countDownTimerUtils.start();
                                            }
                                        });
                            }else {
                                // Any state other than 200 shows the server's msg as a warning and
                                // starts no countdown.
                                TipDialog.show((AppCompatActivity) getActivity(),msg, TipDialog.TYPE.WARNING)
                                        .setTipTime(2000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Network or server failure is only logged; no tip is shown and no
                        // countdown starts.
                        Log.d("测试-获取验证码失败", response.body()+"");
                    }
                });
    }

    private void toLogin(String phoneNo,String code) {
        // Same endpoint as the password login, but sends yzm instead of pass.
        OkGo.<String>post(ConfigURL.LOGIN)
                .tag(this)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("mobile",phoneNo)
                .params("yzm",code)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Returns early once detached, since getContext and getActivity would be
                        // null in the writes below.
                        if (getActivity() == null) return;
                        Log.d("测试-登录成功", response.body()+"");
                        try {
                            JSONObject jsonObject=new JSONObject(response.body());
                            int state=jsonObject.getInt("state");
                            String msg=jsonObject.getString("msg");
                            if (state==200){
                                // A 200 reply without data throws here, before anything is stored,
                                // so nothing is written.
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                // Same three keys as LoginPswFragment; the home page fragments
                                // read USER_INFO for id and token, and IS_LOGIN gates taps on the
                                // journal list.
                                PreferencesUtils.putBoolean(getContext(),ConfigURL.IS_LOGIN,true);
                                PreferencesUtils.putString(getContext(),ConfigURL.USER_INFO,dataObject.toString());
                                PreferencesUtils.putString(getContext(),ConfigURL.USER_PHONE,phoneNo);
                                TipDialog.show((AppCompatActivity) getActivity(),msg, TipDialog.TYPE.SUCCESS)
                                        .setTipTime(2000)
                                        .setOnDismissListener(new OnDismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                // Checked again because the tip closes after its
                                                // 2000 tip time and the fragment may be gone by
                                                // then.
                                                if (getActivity() == null) return;
                                                Intent loginOutIntent = new Intent("com.valronor.academic.loginout");
                                                getActivity().sendBroadcast(loginOutIntent);
                                            }
                                        });

                            }else {
                                // Non-200 shows the server msg as a warning; no preferences are
                                // written.
                                TipDialog.show((AppCompatActivity) getActivity(),msg, TipDialog.TYPE.WARNING)
                                        .setTipTime(2000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Failures are logged only; the user sees no tip.
                        Log.d("测试-登录失败", response.body()+"");
                    }
                });
    }

}
