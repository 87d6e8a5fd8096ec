/*
 * Shows one page in a WebView inside the action-bar layout. The page title and address come from
 * intent extras. Two overlay layouts show loading and error: an error sets a flag, and when the
 * page finishes the loading overlay is hidden and the error overlay is shown only if the flag is
 * set.
 */
package cn.brasazo.customer.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.garvodor.ZhongYiTrain.R;

import org.brasazo.ones.base.activity.ActionBarActivity;

/**
 * 协议页面：用 WebView 打开 "url"（assets 里的服务协议、隐私政策），标题为 "titleName"。
 */
public class AgreementWebViewActivity extends ActionBarActivity {

    private WebView mWebView;
    private LinearLayout layoutEmpty, layoutLoading;
    /**
     * Once set it is never cleared, so the error overlay stays visible after every later page
     * finish.
     */
    private boolean isLoadError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_webview_new);
        String title = getIntent().getStringExtra("titleName");
        // A missing title gives an empty action-bar title rather than null.
        setActionBarTitle(TextUtils.isEmpty(title) ? "" : title);
        mWebView = (WebView) findViewById(R.id.wv_webview);
        layoutEmpty = (LinearLayout) findViewById(R.id.layout_empty);
        layoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
        // Sets UTF-8 as the default text encoding, so pages without a declared charset are read as
        // UTF-8.
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isLoadError = true;
                layoutEmpty.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                layoutLoading.setVisibility(View.GONE);
                // onPageFinished also runs after a failed load, so the error overlay is chosen
                // here from the flag.
                layoutEmpty.setVisibility(isLoadError ? View.VISIBLE : View.GONE);
            }
        });
        String url = getIntent().getStringExtra("url");
        // With no url, nothing is loaded.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy.
        mWebView.destroy();
        super.onDestroy();
    }
}
