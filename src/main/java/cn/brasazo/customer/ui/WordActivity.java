/*
 * Displays a locally stored document in a WebView and reports how long it was on screen. onCreate
 * reads the attachment id, title and file path from the intent extras. If the file exists,
 * WordReader processes it on an IO thread, and the path it returns is loaded into the WebView on
 * the main thread. onStart stamps a start time, onStop posts the elapsed whole seconds with the
 * user token and attachment id, and onRequestFinished only logs the server's answer to that
 * request.
 */
package cn.brasazo.customer.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.utils.word.WordReader;

import com.tencent.bugly.crashreport.CrashReport;
import com.garvodor.ZhongYiTrain.R;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.utils.LogUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WordActivity extends ActionBarActivity {

    public WebView wv_view;
    public File myFile;
    private WebSettings webSettings;
    WordReader wordReader = null;
    private String fileName;
    private String fileUrl = "";
    /**
     * Wall-clock time in ms of the most recent onStart; onStop measures from it, so each visible
     * period is reported on its own.
     */
    private long startTimes = 0;
    /**
     * Taken from the ATTACTMENT_ID extra, 0 when absent, and sent as courseAttachmentId.
     */
    private long attactmentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_word);
        attactmentId = getIntent().getLongExtra("ATTACTMENT_ID", 0);
        fileName = getIntent().getStringExtra("fileName");
        fileUrl = getIntent().getStringExtra("fileUrl");

        // The title is replaced only for a non-empty file name; otherwise the base activity's
        // title stays.
        if (!TextUtils.isEmpty(fileName)) {
            setActionBarTitle(fileName);
        }

        wv_view = (WebView) this.findViewById(R.id.wv_view);
        webSettings = wv_view.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        wv_view.setHapticFeedbackEnabled(false);
        webSettings.setJavaScriptEnabled(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // 转换后的文档以本地文件形式加载
        webSettings.setAllowFileAccess(true);
        // These zoom calls run after the earlier ones and override them, so zoom support and the
        // built-in zoom controls both end up disabled.
        webSettings.setDisplayZoomControls(false);
        webSettings.setTextSize(WebSettings.TextSize.LARGEST);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        myFile = new File(fileUrl);

        // When the file is missing no load starts and the WebView stays blank, but study time is
        // still sent on stop.
        if (myFile.exists()) {

            Observable.just(fileUrl)
                    .map(new Func1<String, String>() {
                        @Override
                        public String call(String s) {
                            // Runs on the IO scheduler because of subscribeOn; the reader's
                            // returnPath is what gets passed on to the WebView.
                            wordReader = new WordReader(s);
                            return wordReader.returnPath;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String filePath) {
                            // The subscriber runs on the main thread after the background work, so
                            // it checks the view reference before loading.
                            if (wv_view != null) {
                                wv_view.loadUrl(filePath);
                                webSettings.setLoadWithOverviewMode(true);
                            }
                        }
                    });

        }

        // 屏蔽长按
        wv_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's own long-press handling
                // does not run.
                return true;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        startTimes = new Date().getTime();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Sent on every stop, so leaving the screen and returning produces one record per visible
        // period.
        saveStudyRecord();
    }

    private void saveStudyRecord() {
        // Elapsed milliseconds since the last onStart, converted to whole seconds.
        String time = milliseconds2String(new Date().getTime() - startTimes);
        Map<String, String> param = new HashMap<String, String>();
        param.put("token",
                AppContext.getInstance().getToken());
        param.put("courseAttachmentId", String.valueOf(attactmentId));
        param.put("time", time);
        // Request id SAVE_STUDY_RECORD_INT is matched in onRequestFinished.
        mRequestTask
                .addHttpPostRequest(HttpUrlUtils.SAVE_STUDY_RECORD_INT, HttpUrlUtils.SAVE_STUDY_RECORD_URL, param, this);
    }


    @Override
    public void onRequestFinished(int requestCode, ResponseResult result) {
        super.onRequestFinished(requestCode, result);
        // A null result is ignored for every request code.
        if (result == null) {
            return;
        }

        if (requestCode == HttpUrlUtils.SAVE_STUDY_RECORD_INT) {
            // result.type true is logged as a successful save; otherwise the server's msg is
            // logged.
            if (result.type) {
                LogUtils.e(WordActivity.class, "学习记录保存成功");
            } else {
                String msg = result.msg;
                LogUtils.e(WordActivity.class, "学习记录保存失败=》" + msg);
            }
        }

    }

    private String milliseconds2String(long time) {
        String hms = "";
        try {
            int ss = 1000;
            // Integer division drops the remainder: 65999 ms gives "65".
            hms = String.valueOf(time / ss);

        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }


        // Stays the empty string only if the conversion threw.
        return hms;
    }

}
