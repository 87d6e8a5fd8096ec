/*
 * Opens a local presentation file, shows it one slide at a time, and reports how long the screen
 * was visible. onCreate reads the attachment id, file path and title from the intent. It wires
 * swipes and the two arrow images to prev/next, and starts a DocumentSession with this activity as
 * its status listener. When the session reports the document ready, a navigator is built on the UI
 * thread and the first slide is shown through next. onStart stamps the start time, onStop posts
 * the elapsed seconds with the token and attachment id, and onDestroy ends the session.
 */
package cn.brasazo.customer.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.widgets.DetectTouchGestureLayout;

import com.lanrobex.office.TempFileManager;
import com.lanrobex.office.powerpoint.DocumentSession;
import com.lanrobex.office.powerpoint.DocumentSessionBuilder;
import com.lanrobex.office.powerpoint.DocumentSessionStatusListener;
import com.lanrobex.office.powerpoint.android.AndroidMessageProvider;
import com.lanrobex.office.powerpoint.android.AndroidSystemColorProvider;
import com.lanrobex.office.powerpoint.android.AndroidTempFileStorageProvider;
import com.lanrobex.office.powerpoint.view.PersentationView;
import com.lanrobex.office.powerpoint.view.SlideShowNavigator;
import com.lanrobex.office.powerpoint.view.SlideView;
import com.tencent.bugly.crashreport.CrashReport;
import com.garvodor.ZhongYiTrain.R;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.utils.LogUtils;

/**
 * PPT播放的Activity
 */

@SuppressLint("WrongConstant")
public class PowerPointActivity extends ActionBarActivity implements DocumentSessionStatusListener {
    private String fileName; //文件名
    /**
     * Stays null when the path is empty, the file does not exist or building the session threw,
     * which is why onDestroy checks it.
     */
    private DocumentSession session;
    /**
     * Null until onDocumentReady runs, so prev and next silently do nothing for taps or swipes
     * that arrive before the document is parsed.
     */
    private SlideShowNavigator navigator;

    private PersentationView content;
    /**
     * Uses the navigator's own numbering, which starts at getFirstSlideNumber rather than at a
     * fixed zero.
     */
    private int currentSlideNumber;

    //PPT文件路径
    private String filePath = "";

    //统计学习时间
    private long startTimes = 0;

    //附件ID
    private long attactmentId =0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_powerpoint);

        // Defaults to 0 when the extra is absent, and that 0 is still sent as courseAttachmentId
        // in the study record.
        attactmentId = this.getIntent().getLongExtra("ATTACTMENT_ID",0);
        filePath = this.getIntent().getStringExtra("fileUrl");
        fileName = this.getIntent().getStringExtra("fileName");
        if (!TextUtils.isEmpty(fileName)){
            setActionBarTitle(fileName);
        }

        content = (PersentationView) findViewById(R.id.content);
        ImageView left = (ImageView) findViewById(R.id.left_arrow);
        ImageView right = (ImageView) findViewById(R.id.right_arrow);
        DetectTouchGestureLayout layout = (DetectTouchGestureLayout) findViewById(R.id.detect);
        content.notifyScale(0.2);
        // Swipes and arrow clicks both go through prev and next, so both paths share the same
        // bounds checks and end-of-deck toasts.
        layout.setSwipeGestureListener(new DetectTouchGestureLayout.onSwipeGestureListener() {
            @Override
            public void onLeftSwipe() {
                prev();
            }

            @Override
            public void onRightSwipe() {
                next();
            }
        });
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prev();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });

        // Any exception while building or starting the session is reported to Bugly instead of
        // crashing, leaving an empty view with inert controls.
        try {
            //实例化Session对象
            Context context = this.getApplicationContext();
            AndroidMessageProvider androidMessageProvider = new AndroidMessageProvider(context);
            TempFileManager tempFileManager = new TempFileManager(new AndroidTempFileStorageProvider(context));
            AndroidSystemColorProvider colorProvider = new AndroidSystemColorProvider();

            // With no usable file, no session is created and onDocumentReady never fires.
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    //创建DocumentSessionBuilder对象，指定文件路径和消息提供者、文件解析存储管理器、系统颜色提供者
                    DocumentSessionBuilder builder = new DocumentSessionBuilder(file)
                            .setMessageProvider(androidMessageProvider)
                            .setTempFileManager(tempFileManager)
                            .setSystemColorProvider(colorProvider)
                            .setSessionStatusListener(this);

                    // Passing this as the status listener is what makes the callbacks below run
                    // once parsing progresses.
                    session = builder.build();
                    //开始文件解析
                    session.startSession();
                }
            }
        }catch (Exception e){
            CrashReport.postCatchedException(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset on every onStart, so each onStop measures only the most recent visible stretch,
        // not the total time since onCreate.
        startTimes = new Date().getTime();
    }

    @Override
    protected void onDestroy() {
        if (session!=null){
            session.endSession();
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onSessionStarted() {
        runOnUiThread(new Runnable() {
            @SuppressLint("WrongConstant")
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onDocumentReady() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built from the session's context, so it is only valid after the session has
                // reported the document ready.
                navigator = new SlideShowNavigator(session.getPPTContext());
                // Starts one below the first slide so that next() performs the first display. If
                // the first number is 1, current becomes 0, and next sees 1 + count - 1 > 0,
                // increments to 1 and shows slide 1, even for a one-slide deck.
                currentSlideNumber = navigator.getFirstSlideNumber() - 1;
                next();
            }
        });
    }

    @Override
    public void onDocumentException(Exception ex) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onSessionEnded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Renders the requested slide into the presentation view's graphics context and swaps it in;
     * callers must have checked that navigator is non-null.
     */
    private void navigateTo(int slideNumber) {
        SlideView contentView = navigator.navigateToSlide(content.getGraphicsContext(), slideNumber);
        content.setContentView(contentView);
    }

    private void next() {
        if (navigator != null) {
            // The last slide number is first + count - 1. With first 1 and 10 slides, the last is
            // 10; at 10 the toast "最后一页" is shown and the number stays put.
            if(((navigator.getFirstSlideNumber() + navigator.getSlideCount() - 1) > currentSlideNumber)) {
                currentSlideNumber++;
                navigateTo(currentSlideNumber);
            } else {
                Toast.makeText(PowerPointActivity.this, "最后一页", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void prev() {
        if (navigator != null) {
            // Stops at the navigator's first slide number, showing "第一页" instead of moving below
            // it.
            if((navigator.getFirstSlideNumber()) < currentSlideNumber) {
                currentSlideNumber--;
                navigateTo(currentSlideNumber);
            } else {
                Toast.makeText(PowerPointActivity.this, "第一页", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    protected void onStop() {
        // onStop fires whenever the screen is hidden, not only on exit, so one viewing can send
        // several records, including when no document ever opened.
        super.onStop();
        //退出页面保存学习记录
        saveStudyRecord();
    }

    /**
     * 保存学习记录
     */
    private void saveStudyRecord(){
        // Elapsed milliseconds since the last onStart, converted to whole seconds as a string.
        String time = milliseconds2String((new Date().getTime()-startTimes));
        HashMap map = new HashMap<String,String>();
        map.put("token", AppContext.getInstance().getToken());
        map.put("courseAttachmentId",String.valueOf(attactmentId));
        map.put("time",time);
        // The reply arrives in onRequestFinished under SAVE_STUDY_RECORD_INT.
        mRequestTask.addHttpPostRequest(HttpUrlUtils.SAVE_STUDY_RECORD_INT, HttpUrlUtils.SAVE_STUDY_RECORD_URL, map, this);
    }


    /**
     * The study record outcome is only logged; nothing is shown to the user.
     */
    @Override
    public void onRequestFinished(int requestCode, ResponseResult result) {
        super.onRequestFinished(requestCode, result);
        if (result == null)
            return;
        switch (requestCode) {
            case HttpUrlUtils.SAVE_STUDY_RECORD_INT://保存学习记录
                if (result.type){
                    LogUtils.e(PowerPointActivity.class,"学习记录保存成功");
                }else{
                    String msg = result.msg;
                    LogUtils.e(PowerPointActivity.class,"学习记录保存失败=》"+msg);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 毫秒转换秒
     * @return
     */
    private String milliseconds2String(long milliseconds){
        String time;
        try{
            // Integer division truncates, so 59999 ms becomes "59".
            time = String.valueOf(milliseconds / 1000L);
        }catch (Exception e){
            CrashReport.postCatchedException(e);
            time = "";
        }
        return time;
    }
}
