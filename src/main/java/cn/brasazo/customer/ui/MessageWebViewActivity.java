/*
 * Shows a message page in a WebView, covering it with a loading layout until the page finishes and
 * with an empty layout when loading fails, and lets page script open native screens. initViews
 * configures the WebView and attaches its clients before onCreate loads loadUrl, so the callbacks
 * are in place for the first load. The error callbacks, the retry tap and onPageFinished share
 * isLoadError. Errors set it, the retry clears it, and onPageFinished reads it to choose which
 * layout stays visible. Script calls to notify run on the UI thread and act only while the shown
 * page is on the host of HttpUrlUtils.HOST or of loadUrl.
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
import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.utils.HttpUrlUtils;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.widgets.EmptyView;

public class MessageWebViewActivity extends ActionBarActivity {
    private LinearLayout layoutEmpty;
    private LinearLayout layoutLoading;
    private EmptyView mEmptyView;
    private WebView mWebView;
    /**
     * Start page loaded in onCreate. Its host is also one of the two hosts isAppPage accepts, so
     * changing this value changes which pages may call notify.
     */
    private String loadUrl="https://www.baidu.com";
    /**
     * Set by onReceivedError and by an error-like page title, and cleared only by a tap on the
     * empty layout. onPageFinished reads it to decide whether the empty layout stays up.
     */
    private boolean isLoadError;


    
    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_message_webview_layout);
        setActionBarTitle(getResources().getString(R.string.message));
        initViews();
        // Runs after initViews so the clients and the layouts already exist for this first load.
        mWebView.loadUrl(loadUrl);
    }


    private void initViews() {
        mWebView = (WebView)findViewById(R.id.wv_webview);
        layoutEmpty=(LinearLayout)findViewById(R.id.layout_empty);
        layoutLoading=(LinearLayout)findViewById(R.id.layout_loading);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true); //开启HTML5缓存
        mWebView.requestFocus();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Zoom ends up off: the later setters replace the values set above, including the built-in
        // zoom controls enabled earlier.
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);//设置是否支持变焦
        webSettings.setBuiltInZoomControls(false);//设置是否使用内置的缩放机制

        // Exposes the @JavascriptInterface methods of this activity, here notify, to page script
        // under the name message. notify checks the page host itself before acting.
        mWebView.addJavascriptInterface(this, "message");

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps every navigation inside this WebView. A URL containing
                // onClosed=, for example one ending in ?onClosed=1, closes the activity instead of
                // being loaded.
                if (url.contains("onClosed=")){
                    finish();
                }else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The flag is still true when the failed load reaches onPageFinished, so the empty
                // layout is not hidden again there.
                isLoadError=true;
                if (isLoadError){
                    layoutEmpty.setVisibility(View.VISIBLE);
                }else {
                    layoutEmpty.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loading layout is hidden on every finish, whether the load succeeded or
                // failed. Only the empty layout depends on isLoadError.
                layoutLoading.setVisibility(View.GONE);
                if (isLoadError){
                    layoutEmpty.setVisibility(View.VISIBLE);
                }else {
                    layoutEmpty.setVisibility(View.GONE);
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title containing error in any case, such as Error 404, counts as a failed load
                // even when onReceivedError was not called. It hides the loading layout and shows
                // the empty layout.
                if (!TextUtils.isEmpty(title)&&title.toLowerCase().contains("error")){
                    layoutLoading.setVisibility(View.GONE);
                    isLoadError = true;
                    if (isLoadError){
                        layoutEmpty.setVisibility(View.VISIBLE);
                    }else {
                        layoutEmpty.setVisibility(View.GONE);
                    }
                }
            }
        });

        layoutEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the flag before the new load's callbacks arrive, so a successful reload
                // ends with the empty layout hidden.
                mWebView.reload();
                layoutLoading.setVisibility(View.VISIBLE);
                isLoadError=false;
                if (isLoadError){
                    layoutEmpty.setVisibility(View.VISIBLE);
                }else {
                    layoutEmpty.setVisibility(View.GONE);
                }
            }
        });

        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consumes every long press so the WebView's own long-press handling does not run.
                return true;
            }
        });
    }

    /**
     * Request code GET_THREAD_LOGIN_INT must match the check in onRequestFinished.
     */
    private void getHtml(){
        HashMap<String,String> params=new HashMap<>();
        params.put("token",AppContext.getInstance().getToken());
        params.put("clientId",AppContext.getInstance().getClientId());
        mRequestTask.addHttpPostRequest(HttpUrlUtils.GET_THREAD_LOGIN_INT, HttpUrlUtils.GET_THREAD_LOGIN_URL, params, this);
    }

    @Override
    public void onRequestFinished(int requestCode, boolean success, String jsonStr) {
        super.onRequestFinished(requestCode, success, jsonStr);
        // A non-empty reply is rendered as HTML with HOST as its base URL, so relative links in it
        // resolve against HOST. On failure or an empty body, the HOST page itself is loaded.
        if(requestCode==HttpUrlUtils.GET_THREAD_LOGIN_INT){
            if(success&&!TextUtils.isEmpty(jsonStr)){
                mWebView.loadDataWithBaseURL(HttpUrlUtils.HOST,jsonStr, "text/html", "UTF-8", null);
            }else {
                mWebView.loadUrl(HttpUrlUtils.HOST);
            }
        }
    }

    /**
     * Page script calls this off the UI thread, so all work is posted with runOnUiThread, where
     * mWebView.getUrl may be read. The type argument picks the screen, and id becomes that
     * screen's extra.
     */
    @JavascriptInterface
    public void notify(final long id, final String type,final String notifyUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ignores the call unless the page now shown passes the scheme and host check in
                // isAppPage.
                if (!isAppPage(mWebView.getUrl())) {
                    return;
                }
                Intent intent = new Intent();
                switch (type) {
                    case "KC":
                        break;
                    case "KS":
                        intent.setClass(MessageWebViewActivity.this.getApplicationContext(), ExamInfoActivity.class);
                        intent.putExtra("examId", id);
                        startActivity(intent);
                        break;
                    case "BBS":
                        intent.setClass(MessageWebViewActivity.this.getApplicationContext(), CommunityInfoActivity.class);
                        intent.putExtra(BasePamas.FORUMID, id);
                        startActivity(intent);
                        break;

                    case "KM":
                        intent.setClass(MessageWebViewActivity.this.getApplicationContext(), SubjectInfoActivity.class);
                        intent.putExtra("courseTypeId", id);
                        startActivity(intent);
                        break;

                    case "TZ":
                        // The check is a case-insensitive suffix match, so a URL ending in .pdf or
                        // .PDF opens the PDF reader. Any other URL is shown as a one-image
                        // gallery.
                        if(notifyUrl.toUpperCase().endsWith("PDF")){
                            intent.setClass(MessageWebViewActivity.this.getApplicationContext(), PDFReaderActivity.class);
                            intent.putExtra("ATTACTMENT_ID",1213213);
                            intent.putExtra("fileUrl",notifyUrl);
                            intent.putExtra("fileName","文档.pdf");
                            startActivity(intent);
                        }else{
                            ArrayList<String> urlList =new ArrayList<>();
                            urlList.add(notifyUrl);
                            ShowImageActivity.showImage(MessageWebViewActivity.this.getApplicationContext(), urlList, notifyUrl);
                        }
                        break;
                }
            }
        });
            
        }

    private boolean isAppPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri page = Uri.parse(url);
        String scheme = page.getScheme();
        String host = page.getHost();
        if (host == null || scheme == null
                || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(HttpUrlUtils.HOST).getHost())
                || host.equalsIgnoreCase(Uri.parse(loadUrl).getHost());
    }
}
