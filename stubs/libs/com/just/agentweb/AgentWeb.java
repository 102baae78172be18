package com.just.agentweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for AgentWeb: a plain android.webkit.WebView (JavaScript on) placed in the given parent,
 * or made the activity's content view when the parent is null. No progress indicator is drawn.
 */
public class AgentWeb {

    private final WebView mWebView;
    private final JsInterfaceHolder mJsInterfaceHolder;
    private final WebCreator mWebCreator;

    @SuppressLint("SetJavaScriptEnabled")
    private AgentWeb(Activity activity, ViewGroup parent, ViewGroup.LayoutParams lp) {
        mWebView = new WebView(activity);
        // Only JavaScript is enabled and no WebChromeClient is set; AgentWeb also turns on DOM
        // storage and handles file inputs.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // pages open inside this view, not in a browser
        mWebView.setWebViewClient(new WebViewClient());
        if (parent != null) {
            parent.addView(mWebView, lp);
        } else {
            activity.setContentView(mWebView);
        }
        mJsInterfaceHolder = new JsInterfaceHolder(mWebView);
        mWebCreator = new WebCreator(mWebView);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return mJsInterfaceHolder;
    }

    public WebCreator getWebCreator() {
        return mWebCreator;
    }

    /** Goes back one page when the history allows it; false when there is nothing to go back to. */
    public boolean back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public static class AgentBuilder {
        private final Activity mActivity;
        private ViewGroup mParent;
        private ViewGroup.LayoutParams mLayoutParams;

        AgentBuilder(Activity activity) {
            mActivity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams lp) {
            mParent = parent;
            mLayoutParams = lp;
            return this;
        }

        /** The progress bar colour; the stand-in shows no progress bar. */
        public AgentBuilder useDefaultIndicator(int color) {
            return this;
        }

        public AgentBuilder createAgentWeb() {
            return this;
        }

        public PreAgentWeb ready() {
            return new PreAgentWeb(new AgentWeb(mActivity, mParent, mLayoutParams));
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb mAgentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            mAgentWeb = agentWeb;
        }

        public AgentWeb go(String url) {
            if (url != null) {
                mAgentWeb.mWebView.loadUrl(url);
            }
            return mAgentWeb;
        }
    }

    public static class JsInterfaceHolder {
        private final WebView mWebView;

        JsInterfaceHolder(WebView webView) {
            mWebView = webView;
        }

        @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
        public JsInterfaceHolder addJavaObject(String name, Object object) {
            mWebView.addJavascriptInterface(object, name);
            return this;
        }
    }

    public static class WebCreator {
        private final WebView mWebView;

        WebCreator(WebView webView) {
            mWebView = webView;
        }

        public WebView getWebView() {
            return mWebView;
        }
    }
}
