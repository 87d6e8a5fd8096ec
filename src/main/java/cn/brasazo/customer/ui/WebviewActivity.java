/*
 * Opens a fixed remote document in a WebView through Microsoft's online Office viewer. The
 * document address in url is appended as the viewer's src parameter, and every link the page
 * follows loads in the same WebView.
 */
package cn.brasazo.customer.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvodor.ZhongYiTrain.R;

import org.brasazo.ones.base.activity.ActionBarActivity;

public class WebviewActivity extends ActionBarActivity {
    /**
     * The address is already percent-encoded and is appended to the viewer query unchanged.
     */
    private   String url = "http://files.example/file/Android%E5%BC%82%E6%AD%A5%E4%B8%8B%E8%BD%BD%E5%9B%BE%E7%89%87%E5%B9%B6%E4%B8%94%E7%BC%93%E5%AD%98%E5%9B%BE%E7%89%87%E5%88%B0%E6%9C%AC%E5%9C%B0.doc";

    private WebView mWebview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_webview);

        mWebview = (WebView) findViewById(R.id.wv_webview);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps all navigation inside this
                // WebView instead of an external browser.
                view.loadUrl(url);
                return true;
            }
        });
        mWebview.loadUrl("https://view.officeapps.live.com/op/view.aspx?src="+url);
    }


}
