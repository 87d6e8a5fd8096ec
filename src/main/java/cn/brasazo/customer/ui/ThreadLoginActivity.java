/*
 * Runs a login flow inside a WebView. onCreate builds the page address from GET_THREAD_LOGIN_URL,
 * the client id and a fixed "/0" suffix, and loads it. The page reports back by calling
 * loginResult on the JavaScript object "otherLogin", which saves the user and token, drops
 * LoginActivity and opens MainActivity. The isLoadError flag is shared by the client callbacks and
 * the retry handler and decides whether the error layout is shown over the page.
 */
package cn.brasazo.customer.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.UserInfo;
import cn.brasazo.customer.utils.HttpUrlUtils;

import com.garvodor.ZhongYiTrain.R;

import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.dataBean.BaseObject;
import org.brasazo.ones.base.dataBean.ParseData;
import org.brasazo.ones.base.dataBean.ResponseResult;

public class ThreadLoginActivity extends ActionBarActivity {

    private String loadUrl = "";
    private WebView mWebView;
    private LinearLayout layoutEmpty, layoutLoading;
    private boolean isLoadError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_webview_new);
        setActionBarTitle("中意人寿");
        String key = AppContext.getInstance().getClientId();
        // A null or blank client id becomes "0": a client id of "abc" loads GET_THREAD_LOGIN_URL +
        // "abc/0", and a blank one loads GET_THREAD_LOGIN_URL + "0/0".
        if(key == null || key.trim().equals("")){
            key = "0";
        }
        loadUrl = HttpUrlUtils.GET_THREAD_LOGIN_URL + key +"/0";
        initView();
        mWebView.loadUrl(loadUrl);
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.wv_webview);
        layoutEmpty = (LinearLayout) findViewById(R.id.layout_empty);
        layoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
        WebSettings settings = mWebView.getSettings();
        // JavaScript must be on for the page to reach loginResult through the otherLogin bridge.
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDisplayZoomControls(false);
        // This and the following setBuiltInZoomControls(false) override the earlier true, so the
        // page cannot be zoomed.
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        mWebView.requestFocus();
        // The activity itself is exposed to page scripts as "otherLogin"; from API 17 on, only
        // methods marked @JavascriptInterface, here loginResult, are callable.
        mWebView.addJavascriptInterface(this, "otherLogin");
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing "onClosed=" closes the activity. Every other URL loads in
                // this same WebView, and returning true keeps the system from handing it to a
                // browser.
                if (url.contains("onClosed=")){
                    ThreadLoginActivity.this.finish();
                }
                else{
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isLoadError = true;
                if (isLoadError) {
                    layoutEmpty.setVisibility(View.VISIBLE);
                } else {
                    layoutEmpty.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The loading layout is hidden after every page, and the error layout follows the
                // flag.
                super.onPageFinished(view, url);
                layoutLoading.setVisibility(View.GONE);
                if (isLoadError) {
                    layoutEmpty.setVisibility(View.VISIBLE);
                } else {
                    layoutEmpty.setVisibility(View.GONE);
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A page title containing "error" in any letter case counts as a failed load: "404
                // Error" shows the error layout even if no load error was reported.
                if (!TextUtils.isEmpty(title) && title.toLowerCase().contains("error")) {
                    layoutLoading.setVisibility(View.GONE);
                    isLoadError = true;
                    if (isLoadError) {
                        layoutEmpty.setVisibility(View.VISIBLE);
                    } else {
                        layoutEmpty.setVisibility(View.GONE);
                    }
                }

            }
        });

        layoutEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error layout reloads the page, shows the loading layout and clears
                // the flag, so the error layout is hidden until a new failure.
                ThreadLoginActivity.this.mWebView.reload();
                layoutLoading.setVisibility(View.VISIBLE);
                isLoadError = false;
                if (isLoadError) {
                    layoutEmpty.setVisibility(View.VISIBLE);
                } else {
                    layoutEmpty.setVisibility(View.GONE);
                }
            }
        });
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes every long press, so the WebView's own long-press
                // handling does not run.
                return true;
            }
        });
    }



    @Override
    public void onRequestFinished(int requestCode, boolean isSuccess, String json) {
        super.onRequestFinished(requestCode, isSuccess, json);
        switch (requestCode) {
            case HttpUrlUtils.GET_THREAD_LOGIN_INT:
                // The JSON is rendered as HTML with HOST as base only when the request succeeded
                // and json is non-empty. Otherwise HOST itself is loaded.
                if (isSuccess && !TextUtils.isEmpty(json)) {
                    mWebView.loadDataWithBaseURL(HttpUrlUtils.HOST, json, "text/html", "UTF-8", null);
                } else {
                    mWebView.loadUrl(HttpUrlUtils.HOST);
                }
                break;
        }
    }

    @JavascriptInterface
    public void loginResult(final String loginInfo){
        //此func在js中被调用
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only acts while the WebView's current page is on the host of loadUrl or of HOST;
                // calls from any other page are ignored.
                if (!isLoginPage(mWebView.getUrl())) {
                    return;
                }
                ResponseResult parsed = ParseData.parseJson(UserInfo.class.getSimpleName(), loginInfo);
                BaseObject bo = parsed.bodyObject;
                Intent intent = new Intent(ThreadLoginActivity.this, MainActivity.class);
                // If the parsed body is not a UserInfo, nothing is saved, but LoginActivity is
                // still removed and MainActivity still opens.
                if (bo instanceof UserInfo) {
                    AppContext.getInstance().saveUserInfo((UserInfo)bo);
                    AppContext.getInstance().saveToken(bo.getToken());
                }
                AppContext.getInstance().removeActivity(LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * Compares hosts ignoring letter case. A null URL, or one with no host such as "about:blank",
     * returns false.
     */
    private boolean isLoginPage(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(loadUrl).getHost())
                || host.equalsIgnoreCase(Uri.parse(HttpUrlUtils.HOST).getHost());
    }
}
