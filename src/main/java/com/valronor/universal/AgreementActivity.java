/*
 * Shows a web page in an AgentWeb view placed inside the layout's linear container, loading the
 * URL passed as the ConfigURL.PUBLIC_AGREEMENT_INFO intent extra. A wait dialog opens in onCreate,
 * and the replaced WebViewClient closes it when a page finishes loading. Page scripts can close
 * the screen through the object registered as "radio". The back key first steps back through web
 * history and only finishes the activity when there is nothing to go back to.
 */
package com.valronor.universal;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.kongzue.dialog.v3.WaitDialog;

public class AgreementActivity extends BaseCompatActivity {

    private LinearLayout linWeb;

    private AgentWeb agentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        linWeb = findViewById(R.id.agreement_lin);
        // Cancelable, so the user can close the dialog if onPageFinished never fires.
        WaitDialog.show(this, "界面加载中，请稍后...").setCancelable(true);

        Intent intent = getIntent();
        String url = intent.getStringExtra(ConfigURL.PUBLIC_AGREEMENT_INFO);
        initAgentWebView(url);
    }

    private void initAgentWebView(String url) {

        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(linWeb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(0)
                .createAgentWeb()
                .ready()
                .go(url);
        // Page scripts reach this object by the name "radio", e.g. radio.imageTextBack(...).
        agentWeb.getJsInterfaceHolder().addJavaObject("radio", new AndroidInterfaceWeb());

        //去除滚动条
        agentWeb.getWebCreator().getWebView().setVerticalScrollBarEnabled(false);

        // This client replaces the one AgentWeb set up, so from here on it receives the page
        // callbacks; the only work it adds is dismissing the wait dialog.
        agentWeb.getWebCreator().getWebView().setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WaitDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //按下的如果是BACK，同时没有重复
            //back()已在网页可后退时执行后退
            if (!agentWeb.back()){
                finish();
            }

        }
        // False is returned for every key, including a back press that was handled above.
        return false;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //与JS交互的类
    public class AndroidInterfaceWeb {
        @JavascriptInterface
        public void imageTextBack(String params) {
            Log.d("返回按钮",params+"");
            finish();
        }
    }
}
