/*
 * Hosts a web page in an AgentWeb view, loading the URL passed in the launching intent, and
 * exposes a JavaScript bridge named "radio" through which the page can close the screen, dial a
 * number, open agreement pages, handle an expired login, pick photos and submit feedback. Photos
 * flow in a fixed order: addphoto opens the album with request code 1024, onActivityResult passes
 * the chosen photos to uploadMultipleImageFiles, and that method fills putJSImageList with server
 * paths. Once every photo is uploaded, the list goes back to the page through javascript:receive,
 * and helpfeed later sends the same list as the feedback's images. A wait dialog shown in onCreate
 * is dismissed when the page finishes loading, and the back key steps through web history before
 * closing the screen.
 */
package com.valronor.universal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.valronor.universal.utils.GlideEngine;
import com.valronor.universal.utils.OkHttpUtil;
import com.valronor.universal.utils.PreferencesUtils;
import com.valronor.universal.utils.UploadUtil;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.just.agentweb.AgentWeb;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicWebActivity extends BaseCompatActivity {

    private LinearLayout linWeb;

    private AgentWeb agentWeb;

    /**
     * Server paths from the latest upload batch. It is recreated at the start of each batch,
     * filled from worker threads under a lock on the photo list, and read by helpfeed; it stays
     * null until a first batch has started.
     */
    private JSONArray putJSImageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_web);
        linWeb = findViewById(R.id.public_web_lin);

        // The cancelable wait dialog stays up until onPageFinished below dismisses it.
        WaitDialog.show(PublicWebActivity.this,"界面加载中，请稍后...").setCancelable(true);

        // The caller supplies the page URL under ConfigURL.PUBLIC_WEB_INFO; SetUpActivity's
        // about-us entry is one such caller.
        String webURL = getIntent().getStringExtra(ConfigURL.PUBLIC_WEB_INFO);
        initAgentWebView(webURL);
    }

    private void initAgentWebView(String url){
        // The web view fills linWeb, uses the default progress indicator, and starts loading url
        // at once.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(linWeb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(0)
                .createAgentWeb()
                .ready()
                .go(url);

        // The page calls these methods by this name, for example radio.addphoto(...).
        agentWeb.getJsInterfaceHolder().addJavaObject("radio", new AndroidInterfaceWeb());

        agentWeb.getWebCreator().getWebView().setVerticalScrollBarEnabled(false);
        // onPageFinished runs after every finished load, later navigations included, and closes
        // the wait dialog from onCreate.
        agentWeb.getWebCreator().getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WaitDialog.dismiss();
            }
        });

    }

    //登出
    private void loginOut(){
        // Clearing both keys leaves USER_INFO as an empty string, which fails JSON parsing.
        // Readers such as helpfeed and SetUpActivity's about-us branch therefore treat the user as
        // logged out.
        PreferencesUtils.putBoolean(PublicWebActivity.this, ConfigURL.IS_LOGIN,false);
        PreferencesUtils.putString(PublicWebActivity.this,ConfigURL.USER_INFO,"");
        //发送广播登录状态改变
        sendBroadcast(new Intent("com.valronor.academic.loginout"));
    }

    //JS 调用的方法跑在 WebView 的 JavaBridge 线程，弹框、打开相册都要切回主线程
    public class AndroidInterfaceWeb{

        /**
         * The string argument is only logged; the call just closes this screen.
         */
        @JavascriptInterface
        public void imageTextBack(String str){
            Log.d("返回按钮",str+"");
            finish();
        }

        //联系客服
        @JavascriptInterface
        public void customer(String str){
            Log.d("联系客服",str+"");
            // The bridge thread cannot show dialogs, so the tip is posted to the UI thread; it
            // only shows a fixed success tip.
            runOnUiThread(() -> TipDialog.show(PublicWebActivity.this,"联系客服", TipDialog.TYPE.SUCCESS));
        }

        //意见反馈-上传图片
        @JavascriptInterface
        public void addphoto(String str){
            Log.d("意见反馈-上传图片",str+"参数：index");
            try{
                JSONObject jsonObject = new JSONObject(str);
                // The page sends JSON such as {"index":3}, and index becomes the most photos the
                // album lets the user pick, here 3. The result returns to onActivityResult with
                // request code 1024. Malformed JSON or a missing index only prints a stack trace.
                int imageIndex = jsonObject.getInt("index");
                //调用选择图片
                runOnUiThread(() -> EasyPhotos.createAlbum(PublicWebActivity.this,true, GlideEngine.getInstance())
                        .setFileProviderAuthority("com.valronor.academic.demo.fileprovider")
                        .setCount(imageIndex)
                        .start(1024));//返回1024

            }catch (JSONException e){
                e.printStackTrace();
            }

        }

        //意见反馈
        @JavascriptInterface
        public void helpfeed(String str){

            // With no stored user info, or an empty string, parsing throws and the broad catch at
            // the end swallows it, so nothing is sent.
            String userInfo = PreferencesUtils.getString(PublicWebActivity.this,ConfigURL.USER_INFO,null);
            try{
                JSONObject userJson = new JSONObject(userInfo);
                String id = userJson.getString("id");
                String token = userJson.getString("token");

                JSONObject jsonObject = new JSONObject(str);
                // The page's JSON must carry couple and phone; they are sent as text and mobile.
                String couple = jsonObject.getString("couple");
                String phone = jsonObject.getString("phone");

                JSONObject feedbackJSON = new JSONObject();
                feedbackJSON.put("user_id",id);
                feedbackJSON.put("token",token);
                // Feedback from this screen is always sent with type "3".
                feedbackJSON.put("type","3");
                // org.json's put with a null value removes the key, so if no photos were uploaded
                // the request has no "images" field at all.
                feedbackJSON.put("images",putJSImageList);
                feedbackJSON.put("text",couple);
                feedbackJSON.put("mobile",phone);

                OkHttpUtil.getInstance().postJsonAsyn(ConfigURL.PROBLEM, feedbackJSON.toString(), new OkHttpUtil.NetCall() {
                    @Override
                    public void success(Call call, Response response) throws IOException {
                        String body = response.body().string();
                        Log.d("用户反馈返回结果",body);

                        try{
                            JSONObject replyObj = new JSONObject(body);
                            // The feedback reply signals success with state == 200. On success the
                            // tip shows for 2000 ms and its dismissal closes the activity;
                            // otherwise the server's msg is shown as an error.
                            int state = replyObj.getInt("state");
                            String msg = replyObj.getString("msg");
                            if(state == 200){
                                TipDialog.show(PublicWebActivity.this,msg, TipDialog.TYPE.SUCCESS).setTipTime(2000).setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        finish();
                                    }
                                });
                            }else{
                                TipDialog.show(PublicWebActivity.this,msg, TipDialog.TYPE.ERROR);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void failed(Call call, IOException e) {
                        // Network-level failure: the screen stays open so the user can resubmit.
                        TipDialog.show(PublicWebActivity.this,"提交失败，请稍后再试", TipDialog.TYPE.ERROR);
                    }
                });

            }catch (Exception e){
                e.printStackTrace();
            }


        }

        //登录过期
        @JavascriptInterface
        public void loginfailure(String str){
            // The dialog is not cancelable, so the user must pick a button. Both buttons clear the
            // login keys and finish every activity through ActivityCollector. "退出" then starts
            // MainActivity and "去登录" starts LoginActivity.
            runOnUiThread(() -> MessageDialog.show(PublicWebActivity.this,"提示","登录状态失效，请退出后重新登录")
                    .setOkButton("退出", (baseDialog, v) -> {

                        PreferencesUtils.putBoolean(PublicWebActivity.this, ConfigURL.IS_LOGIN,false);
                        PreferencesUtils.putString(PublicWebActivity.this,ConfigURL.USER_INFO,"");

                        ActivityCollector.finishAll();
                        Intent intent = new Intent(PublicWebActivity.this,MainActivity.class);
                        startActivity(intent);

                        return false;
                    }).setCancelButton("去登录", (baseDialog, v) -> {

                PreferencesUtils.putBoolean(PublicWebActivity.this, ConfigURL.IS_LOGIN,false);
                PreferencesUtils.putString(PublicWebActivity.this,ConfigURL.USER_INFO,"");

                ActivityCollector.finishAll();
                Intent intent = new Intent(PublicWebActivity.this,LoginActivity.class);
                startActivity(intent);

                return false;
            }).setCancelable(false));

        }

        //拨打联系客服
        @JavascriptInterface
        public void call_phone(String str){
            Log.d("测试拨打电话",str);
            try{
                JSONObject jsonObject = new JSONObject(str);
                // The page sends JSON such as {"phone":"123"}, which becomes tel:123. ACTION_DIAL
                // only opens the dialer with the number filled in and places no call.
                String phoneNumber = jsonObject.getString("phone");
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+phoneNumber));
                startActivity(intent);
            }catch (JSONException e){
                e.printStackTrace();
            }

        }

        //用户协议
        @JavascriptInterface
        public void protocol(String str){
            // The argument is ignored; protocol and intimacy differ only in the URL handed to
            // AgreementActivity.
            Intent intent = new Intent(PublicWebActivity.this,AgreementActivity.class);
            intent.putExtra(ConfigURL.PUBLIC_AGREEMENT_INFO,ConfigURL.AGREEMENT_URL);
            startActivity(intent);

        }

        //隐私政策
        @JavascriptInterface
        public void intimacy(String str){
            Intent intent = new Intent(PublicWebActivity.this,AgreementActivity.class);
            intent.putExtra(ConfigURL.PUBLIC_AGREEMENT_INFO,ConfigURL.PRIVACY_URL);
            startActivity(intent);

        }


    }


    //同时上传多张图片
    private void uploadMultipleImageFiles(ArrayList<Photo> resultPhotos){

        // A fresh array per batch, so paths from an earlier selection are dropped before any new
        // upload finishes.
        putJSImageList = new JSONArray();

        //一个等待框等所有图片传完（成功提示或失败提示会关掉它）
        WaitDialog.show(PublicWebActivity.this,"上传中，请稍后...");

        // Each photo gets its own thread, so uploads run at the same time and paths are appended
        // in completion order, not selection order.
        for(Photo bean : resultPhotos){

            //开启新线程直接操作，不开子线程会卡死界面
            new Thread(() -> {

                try{
                    File currentFile = new File(bean.path);

                    //上传图片
                    String result = UploadUtil.getInstance().upload(ConfigURL.UPLOAD_IMAGES,currentFile).string();
                    Log.d("上传图片返回结果",""+result);

                    JSONObject jsonObject = new JSONObject(result);
                    // The upload reply uses "status" and carries the stored path in "tup", unlike
                    // the feedback reply's "state".
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");
                    if(status == 200){
                        String imgPath = jsonObject.getString("tup");
                        boolean all;
                        //几个线程同时往里加，加锁
                        synchronized (resultPhotos) {
                            // Appending and the count check happen together under the lock shared
                            // by every thread of this batch, so only the thread whose append
                            // brings the length up to the photo count sees all as true. With 3
                            // photos, the third successful append sees 3 == 3.
                            putJSImageList.put(imgPath);
                            all = putJSImageList.length() == resultPhotos.size();
                        }
                        if(all){
                            //切换成主线程，弹出提示框
                            runOnUiThread(() -> {
                                TipDialog.show(PublicWebActivity.this,"上传成功", TipDialog.TYPE.SUCCESS).setTipTime(2000).setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        // The array's JSON text is passed as a single-quoted
                                        // string literal, so the page's receive gets it as a
                                        // string once the 2000 ms tip closes.
                                        agentWeb.getWebCreator().getWebView().loadUrl( "javascript:receive('"+putJSImageList+"')");
                                    }
                                });
                            });
                        }
                    }else{
                        // A photo rejected by the server adds no path, so the length never reaches
                        // the photo count and neither the success tip nor receive runs for this
                        // batch.
                        runOnUiThread(() -> TipDialog.show(PublicWebActivity.this,msg, TipDialog.TYPE.ERROR));
                    }
                }catch (IOException | JSONException e){
                    e.printStackTrace();
                    // Read or parse errors for one photo show a generic failure and, as above,
                    // stop the batch from completing.
                    runOnUiThread(() -> TipDialog.show(PublicWebActivity.this,"上传失败", TipDialog.TYPE.ERROR));
                }

            }).start();

        }

    }

    //将webView返回与keyCode返回键合并
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first event of a held key acts. agentWeb.back() returns false when there is
            // no web history left, and then the screen closes.
            if (event.getRepeatCount() == 0) {
                //back()已在网页可后退时执行后退
                if(!agentWeb.back()){
                    finish();
                }
            }
        }
        // Returns false for every key, back included, without calling super.onKeyDown.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // 1024 is the request code that addphoto passes to the album, and only a confirmed
            // selection is uploaded.
            if (requestCode == 1024) {
                //回调获取的图片数据
                ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS);

                uploadMultipleImageFiles(resultPhotos);

            }
        }
    }
}
