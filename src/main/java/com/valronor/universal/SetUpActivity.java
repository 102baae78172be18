/*
 * Settings screen that routes every row (back, profile, clear cache, version check, about us,
 * logout) through one onClick by view id. At start it shows the current cache size and the app's
 * version name. Login state is read from the PreferencesUtils keys IS_LOGIN and USER_INFO, which
 * PublicWebActivity also uses. The profile row checks the flag, while about us parses the stored
 * user JSON to build a URL for PublicWebActivity. Logout, after a confirmation, clears both keys
 * and broadcasts the logout action.
 */
package com.valronor.universal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valronor.universal.utils.CleanDataUtils;
import com.valronor.universal.utils.PreferencesUtils;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUpActivity extends BaseCompatActivity implements View.OnClickListener{

    private LinearLayout setUpBack;
    private LinearLayout setUpProfile;
    private LinearLayout setUpClearCache;
    private LinearLayout setUpCheckVersion;
    private LinearLayout setUpAboutUs;
    private LinearLayout setUpLogout;

    private TextView setUpVersion;
    private TextView setUpCacheNumber;

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up);
        // initView must run first, because initData and initListener use the views it looks up.
        initView();
        initData();
        initListener();

    }

    private void initView(){
        setUpBack = findViewById(R.id.set_up_back);
        setUpProfile = findViewById(R.id.set_up_profile);
        setUpClearCache = findViewById(R.id.set_up_clear_cache);
        setUpCheckVersion = findViewById(R.id.set_up_check_version);
        setUpAboutUs = findViewById(R.id.set_up_about_us);
        setUpLogout = findViewById(R.id.set_up_logout);

        setUpVersion = findViewById(R.id.set_up_version);
        setUpCacheNumber = findViewById(R.id.set_up_cache_number);

    }

    private void initData(){

        // If measuring the cache fails, the exception is ignored and the label keeps its layout
        // text.
        try{
            String totalCache = CleanDataUtils.getTotalCacheSize(SetUpActivity.this);
            setUpCacheNumber.setText(totalCache);
        }catch (Exception e){

        }

        // A version name of 1.2.0 shows as "V1.2.0"; if the lookup fails, the "V" is followed by
        // the fallback text from getVersion.
        setUpVersion.setText("V"+getVersion());

    }

    private void initListener(){
        setUpBack.setOnClickListener(this);
        setUpProfile.setOnClickListener(this);
        setUpClearCache.setOnClickListener(this);
        setUpCheckVersion.setOnClickListener(this);
        setUpAboutUs.setOnClickListener(this);
        setUpLogout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.set_up_back:
                finish();
                break;

            case R.id.set_up_profile:

                // Profile opens only when IS_LOGIN is true; USER_INFO is not checked here.
                if(PreferencesUtils.getBoolean(this, ConfigURL.IS_LOGIN,false)){
                    startActivity(new Intent(SetUpActivity.this,ProfileActivity.class));
                }else{
                    TipDialog.show(SetUpActivity.this,"请您先登录", TipDialog.TYPE.WARNING);
                }

                break;

            case R.id.set_up_clear_cache:

                try{
                    // The cache is measured again after clearing, so the label shows what remains.
                    // Any exception prints a stack trace and skips the success tip.
                    CleanDataUtils.clearAllCache(SetUpActivity.this);
                    String totalCache = CleanDataUtils.getTotalCacheSize(SetUpActivity.this);
                    setUpCacheNumber.setText(totalCache);
                    TipDialog.show(SetUpActivity.this,"缓存已清除", TipDialog.TYPE.SUCCESS);
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;

            case R.id.set_up_check_version:
                // Always reports the app as current; no server is asked.
                TipDialog.show(SetUpActivity.this,"已是最新版本",TipDialog.TYPE.SUCCESS);
                break;

            case R.id.set_up_about_us:

                String userInfo = PreferencesUtils.getString(SetUpActivity.this,ConfigURL.USER_INFO,"");
                try{
                    // The default "" fails parsing, as do missing id or token fields, and the
                    // catch below treats either case as not logged in. For example,
                    // {"id":"7","token":"abc"} gives ABOUT_US_URL + "&user_id=7&token=abc".
                    JSONObject jsonObject = new JSONObject(userInfo);
                    String id = jsonObject.getString("id");
                    String token = jsonObject.getString("token");
                    String realURL = ConfigURL.ABOUT_US_URL+"&user_id="+id+"&token="+token;
                    Log.d("测试与JS传参",realURL);
                    Intent intent = new Intent(SetUpActivity.this,PublicWebActivity.class);
                    intent.putExtra(ConfigURL.PUBLIC_WEB_INFO,realURL);
                    startActivity(intent);
                }catch (JSONException e){
                    //未登录或已退出（用户信息为空）
                    TipDialog.show(SetUpActivity.this,"请您先登录", TipDialog.TYPE.WARNING);
                }

                break;

            case R.id.set_up_logout:

                //退出登录
                MessageDialog.show(SetUpActivity.this, "温馨提示", "您是否确定退出？")
                        .setOkButton("确定", (baseDialog, v1) -> {
                            // Logout runs only on confirm, and this screen stays open afterwards.
                            loginOut();
                            return false;
                        }).setCancelButton("取消");

                break;

            default:
                break;

        }

    }

    private String getPkName() {//当前应用的包名
        try {
            // Returns this app's package name, or null if the call throws.
            return getPackageName();
        } catch (Exception e) {
            return null;
        }
    }

    public String getVersion() { // 当前应用的版本名称
        try {
            // Flags of 0 request only the basic package info, which includes versionName.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "无法获取到版本号";
        }
    }

    private void showUpdateDialog(final String url, String message) {
        // The dialog cannot be cancelled by tapping outside or pressing back. "是" opens url in a
        // viewing app, in a new task, only when url is not empty.
        dialog = new AlertDialog.Builder(SetUpActivity.this).setMessage(message)
                .setCancelable(false)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        if (!TextUtils.isEmpty(url)) {
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The parameter named dialog hides the field, so the field is reached
                        // through SetUpActivity.this.
                        SetUpActivity.this.dialog.cancel();
                    }
                }).show();
    }

    //登出
    private void loginOut(){
        // Same steps as PublicWebActivity's logout; the broadcast action string must match what
        // the receiver registers for.
        PreferencesUtils.putBoolean(SetUpActivity.this, ConfigURL.IS_LOGIN,false);
        PreferencesUtils.putString(SetUpActivity.this,ConfigURL.USER_INFO,"");

        sendBroadcast(new Intent("com.valronor.academic.loginout"));

    }

}
