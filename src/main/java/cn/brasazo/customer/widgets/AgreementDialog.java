/*
 * Shows the app's consent text in an activity sized and centered like a dialog, and records or
 * refuses the user's agreement. onCreate inflates the layout, sizes the window, then calls
 * initView, which configures the WebView and builds the consent text with two tappable links. Each
 * link, and each matching JavaScript bridge call, opens AgreementWebViewActivity on a bundled HTML
 * page for the service agreement or the privacy policy. Accepting stores a flag in the "agreement"
 * preferences. Both buttons finish with RESULT_OK, and only the refusal adds the extra "flag" =
 * "no".
 */
package cn.brasazo.customer.widgets;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brasazo.customer.bean.AgreementWebBean;
import cn.brasazo.customer.ui.AgreementWebViewActivity;

import com.google.gson.Gson;
import com.garvodor.ZhongYiTrain.R;

public class AgreementDialog extends Activity implements View.OnClickListener {

    LinearLayout rlContent;
    TextView tvContent;
    Button btnOk;
    Button btnNo;
    private int screenWidth;
    private int screenHeight;
    WebView webView;
    /**
     * Created at the start of initView, before the bridge that reads it is registered.
     */
    Gson gson;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_app_agreement);
        rlContent = (LinearLayout) findViewById(R.id.rl_content);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnNo = (Button) findViewById(R.id.btn_no);
        webView = (WebView) findViewById(R.id.webView);
        btnNo.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;     //得到屏幕宽度
        screenHeight = dm.heightPixels;
        Window dialogWindow = this.getWindow();
        // Clears the decor view's padding so the content fills the window width set below instead
        // of being inset.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Takes 79% of the screen width, truncated to int; for example, 1080 px gives 853 px. The
        // height wraps the content.
        lp.width = (int) (screenWidth * 0.79f);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity=Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        // Runs after the window is sized, so the view setup does not depend on layout parameters.
        initView();
    }

    private void initView() {
        gson = new Gson();
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings webSetting = webView.getSettings();
//允许https和http混用。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //设置支持js
        webSetting.setJavaScriptEnabled(true);
        webSetting.setBlockNetworkImage(false);
        //跟新渲染方式
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置 Javascript 存储 //DOM 存储 API 是新的 HTML 5 标准 //设置为 WebView 提供一种机制，使其能通过 javascript 存储键值对,内部实现使用了不同的方式
        webSetting.setDomStorageEnabled(true);
        //不使用缓存，只从网络获取数据
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        // Page script can call window.androidObject.sendWebData2App(json) to reach
        // MyJavaInterface.
        webView.addJavascriptInterface(new MyJavaInterface(), "androidObject");
        //支持缩放
        webSetting.setSupportZoom(true);
        //将图片调整到适合webView的大小
        webSetting.setUseWideViewPort(true);
        //缩放至屏幕的大小
        webSetting.setLoadWithOverviewMode(true);
        //设置默认编码
        webSetting.setDefaultTextEncodingName("utf-8");
        //设置自动加载图片
        webSetting.setLoadsImagesAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every navigated link inside this WebView, and returning true keeps it from
                // opening an external app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        // The span offsets below are character indexes into this exact string, so any edit before
        // them must shift them.
        SpannableString spannableString = new SpannableString(" 欢迎您使用APP，为向您提供基本服务，需要根据您选择的功能相应收集、使用您的个人信息，具体请参见《用户服务协议》与《隐私政策》，同时我们即将获取的权限如下：\n 1、存储权限：用于缓存内容以提升APP使用流畅度 \n 2、设备电话权限：仅用于在登录环节保护您的账号安全使用 \n 3、位置信息：获取您的位置信息 \n 4、相机权限：照片视频功能 \n   如果您不同意我们收集并使用以上信息，将导致本应用无法正常运行。 视用户信息安全与隐私保护为自己的“生命线”。我们会采用业界领先的安全技术保护好您的信息。");
        MyClickableSpan agreementSpan = new MyClickableSpan(1);
        MyClickableSpan privacySpan = new MyClickableSpan(2);
        // Counting from the leading space at index 0, [49, 57) covers the 8 characters 《用户服务协议》
        // and [58, 64) covers the 6 characters 《隐私政策》, with 与 at index 57 left plain.
        spannableString.setSpan(agreementSpan, 49, 57, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacySpan, 58, 64, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Replaces the scrolling method set in onCreate. LinkMovementMethod extends
        // ScrollingMovementMethod, so the text still scrolls and the spans now receive taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        // The alpha byte is 00, so the tap highlight on a link is fully transparent.
        tvContent.setHighlightColor(Color.parseColor("#00ffffff"));
        tvContent.setText(spannableString);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_no:
                // Refusal is told apart from acceptance only by this extra, because both branches
                // return RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("flag", "no");
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_ok:
                // apply() writes the "isOk" flag asynchronously. The refusal branch never writes
                // it, so it stays absent rather than false.
                SharedPreferences sp = getSharedPreferences("agreement", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("isOk", true);
                editor.apply();
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //监控/拦截/屏蔽返回键
            return false;
        }
        // Without a call to super, Activity's default key handling is skipped for every key, the
        // back key included, so the user must tap one of the buttons.
        return false;
    }

    /**
     * Methods of this bridge run on a WebView thread, not the UI thread, so each one posts its
     * activity start through runOnUiThread.
     */
    class MyJavaInterface {
        @JavascriptInterface
        public void sendWebData2App(String json) {
            Log.e("sendWebData2App", "" + json);
            // The JSON is parsed into AgreementWebBean. Only a func of "serviceAgreement" or
            // "privacyPolicy" opens a page, and a null result or any other value does nothing.
            AgreementWebBean agreementWebBean = gson.fromJson(json, AgreementWebBean.class);
            if (agreementWebBean != null && TextUtils.equals("serviceAgreement", agreementWebBean.getFunc())) {
                AgreementDialog.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(AgreementDialog.this, AgreementWebViewActivity.class);
                        intent.putExtra("url", "file:///android_asset/agreement/protocol.html");
                        intent.putExtra("titleName", "服务协议");
                        startActivity(intent);
                    }
                });
            } else if (agreementWebBean != null && TextUtils.equals("privacyPolicy", agreementWebBean.getFunc())) {
                AgreementDialog.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(AgreementDialog.this, AgreementWebViewActivity.class);
                        intent.putExtra("url", "file:///android_asset/agreement/privatematter.html");
                        intent.putExtra("titleName", "隐私政策");
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * type 1 opens the service agreement and type 2 opens the privacy policy. Any other value
     * makes a tap do nothing.
     */
    class MyClickableSpan extends ClickableSpan {

        private int type;
        public MyClickableSpan(int type) {
            this.type = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Does not call super, so the link is drawn in this teal with no underline instead of
            // the default link color.
            ds.setColor(Color.parseColor("#48BCB9"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (type == 1) {
                Intent intent = new Intent(AgreementDialog.this, AgreementWebViewActivity.class);
                intent.putExtra("url", "file:///android_asset/agreement/protocol.html");
                intent.putExtra("titleName", "服务协议");
                startActivity(intent);
            } else if (type == 2) {
                Intent intent = new Intent(AgreementDialog.this, AgreementWebViewActivity.class);
                intent.putExtra("url", "file:///android_asset/agreement/privatematter.html");
                intent.putExtra("titleName", "隐私政策");
                startActivity(intent);
            }
        }
    }
}
