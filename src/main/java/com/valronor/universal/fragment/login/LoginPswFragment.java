/*
 * Password login screen, shown above the SMS-code login screen in the same container. It gathers
 * views in onCreateView, wires buttons in onActivityCreated, checks phone and password locally,
 * then posts them to the login endpoint. On a 200 reply it stores the login flag, the user data
 * JSON and the phone in preferences, which the home page fragments later read for id and token,
 * and after the success tip closes it sends a broadcast. Back and the switch-to-SMS button both
 * pop the stack to return to the SMS screen.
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valronor.universal.ConfigURL;
import com.valronor.universal.ForgetPswActivity;
import com.valronor.universal.R;
import com.valronor.universal.RegisterActivity;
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

public class LoginPswFragment extends Fragment {

    private ImageView back;
    private TextView toRegister;
    private EditText loginPswPhone;
    private EditText loginPswPass;
    private TextView toForget;
    private Button loginPswLogin;
    private Button toLoginSm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_login_psw,null);

        back=view.findViewById(R.id.psw_back);
        toRegister=view.findViewById(R.id.psw_to_register);
        loginPswPhone=view.findViewById(R.id.login_psw_phone);
        loginPswPass=view.findViewById(R.id.login_psw_pass);
        toForget=view.findViewById(R.id.psw_to_forget);
        loginPswLogin=view.findViewById(R.id.login_psw_login);
        toLoginSm=view.findViewById(R.id.psw_to_sm);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both this and back pop the stack, which is the way back to LoginSmFragment, the screen
        // that put this one on top.
        toLoginSm.setOnClickListener(view -> {
            FragmentUtils.popFragment(getActivity().getSupportFragmentManager());
        });

        back.setOnClickListener(view -> {
            FragmentUtils.popFragment(getActivity().getSupportFragmentManager());
        });

        toRegister.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), RegisterActivity.class));
        });

        toForget.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), ForgetPswActivity.class));
        });

        // Checks stop at the first failure with a warning tip: empty phone, then bad phone format,
        // then empty password; input is trimmed, so only spaces counts as empty.
        loginPswLogin.setOnClickListener(view -> {
            String phoneNo=loginPswPhone.getText().toString().trim();
            String pass=loginPswPass.getText().toString().trim();

            if (TextUtils.isEmpty(phoneNo)){
                // getContext is cast to AppCompatActivity, so the host activity must be one.
                TipDialog.show((AppCompatActivity) getContext(),"请输入手机号", TipDialog.TYPE.WARNING);
            }else if (!PhoneUtils.isMobileNO(phoneNo)){
                TipDialog.show((AppCompatActivity) getContext(),"手机号格式错误", TipDialog.TYPE.WARNING);
            }else if (TextUtils.isEmpty(pass)){
                TipDialog.show((AppCompatActivity) getContext(),"请输入密码", TipDialog.TYPE.WARNING);
            }else {
                toLogin(phoneNo,pass);
            }

        });

    }

    private void toLogin(String phoneNo, String pass) {
        // Tagged with this fragment so OkGo can cancel it by tag; with NO_CACHE the shared cache
        // key is never read.
        OkGo.<String>post(ConfigURL.LOGIN)
                .tag(this)
                .cacheKey("cacheKey")
                .cacheMode(CacheMode.NO_CACHE)
                .params("mobile",phoneNo)
                .params("pass",pass)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The reply may come after the fragment is detached, when getActivity and
                        // getContext would be null.
                        if (getActivity() == null) return;
                        String result=response.body();
                        Log.d("测试-登录", result+"");
                        try {
                            JSONObject jsonObject=new JSONObject(result);
                            int code=jsonObject.getInt("state");
                            // msg is read before the state check, so a reply without msg lands in
                            // the catch and stores nothing, even at state 200.
                            String msg=jsonObject.getString("msg");
                            if (code==200){
                                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                                // The three writes happen before the tip shows, so the login is
                                // recorded even if the fragment goes away during the 2000 tip
                                // time.
                                PreferencesUtils.putBoolean(getContext(),ConfigURL.IS_LOGIN,true);
                                PreferencesUtils.putString(getActivity(),ConfigURL.USER_INFO,dataJsonObject.toString());
                                PreferencesUtils.putString(getContext(),ConfigURL.USER_PHONE,phoneNo);
                                TipDialog.show((AppCompatActivity) getActivity(),msg, TipDialog.TYPE.SUCCESS)
                                        .setTipTime(2000)
                                        .setOnDismissListener(new OnDismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                if (getActivity() == null) return;
                                                // Sent only once the tip is dismissed and only while
                                                // still attached.
                                                Intent loginOutIntent = new Intent("com.valronor.academic.loginout");
                                                getActivity().sendBroadcast(loginOutIntent);
                                            }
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
                        // A failed request is only logged; the user gets no tip.
                        Log.d("测试-登录失败", response.body()+"");
                    }
                });
    }
}
