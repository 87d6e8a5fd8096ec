/*
 * Shows a PDF in a PDFView, taken either from a local path in the intent or, for an http(s)
 * address, from a saved copy or a fresh download. onCreate reads the extras and calls init to
 * build the listeners and loading dialog, then calls openFile or download. When a download
 * completes, its onComplete calls openSourse, which points url at the saved file and calls
 * openFile. The time between onStart and onStop is posted as a study record under the attachment
 * id, and onRequestFinished logs the server's answer. The url field is shared by these steps: it
 * holds the remote address until a local path replaces it.
 */
package cn.brasazo.customer.ui;

import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.Attachment;
import cn.brasazo.customer.download.listener.HttpProgressOnNextListener;
import cn.brasazo.customer.download.utils.DownInfo;
import cn.brasazo.customer.download.utils.HttpDownManager;
import cn.brasazo.customer.fragment.SubCoursesFragment;
import cn.brasazo.customer.utils.HttpUrlUtils;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.garvodor.ZhongYiTrain.R;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.utils.LogUtils;
import org.brasazo.ones.base.utils.ToastUtils;
import org.brasazo.ones.base.widgets.LoadingDialog;

public class PDFReaderActivity extends ActionBarActivity {
    private PDFView viewPdf;
    /**
     * onCreate overwrites this from the "fileUrl" extra; openFile always treats whatever it holds
     * as a file path.
     */
    private String url = "1234.pdf";
    private String fileName;
    private OnPageChangeListener onPageChangeListener;
    private OnLoadCompleteListener onLoadCompleteListener;
    private OnDrawListener onDrawListener;
    private OnErrorListener onErrorListener;
    private LoadingDialog conversionDialog;
    /**
     * Created only for http(s) addresses; it supplies the save path, name and id that download and
     * the cache check use.
     */
    private Attachment onPlayAttachment;
    /**
     * Set in onStart and read in saveStudyRecord to measure how long the document was on screen.
     */
    private long startTimes = 0;
    /**
     * Sent as courseAttachmentId with every study record.
     */
    private long attactmentId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_pdfreader);
        // A missing extra leaves 0, which is still sent with the study record.
        attactmentId = getIntent().getLongExtra("ATTACTMENT_ID", 0);
        url = getIntent().getStringExtra("fileUrl");
        fileName = getIntent().getStringExtra("fileName");
        viewPdf = (PDFView) findViewById(R.id.view_pdf);
        // Must run before openFile or download, because openFile passes the listener fields and
        // the download callbacks use conversionDialog.
        init();
        // Only http/https addresses go through the attachment save path; anything else, including
        // a null or empty url, is opened as a local path.
        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            onPlayAttachment = new Attachment();
            // A placeholder ImageView becomes the download's view, and onNext changes its image
            // when isHidden is false.
            onPlayAttachment.setIvDownload(new ImageView(this));
            onPlayAttachment.setName("文档.pdf");
            if (url.toLowerCase().endsWith(".pdf")) {
                fileName = url.substring(url.lastIndexOf("/") + 1);
                onPlayAttachment.setName(fileName);
            }
            onPlayAttachment.setAttachmentUrl(url);
            onPlayAttachment.setIdStr(434323121L);
            // If a file already exists at the save path, it is opened directly and nothing is
            // downloaded.
            File fileSave = new File(onPlayAttachment.getFileSavePath());
            if (fileSave.exists()) {
                url = onPlayAttachment.getFileSavePath();
                openFile();
            } else {
                download(false);
            }
        } else {
            openFile();
        }
        // For local paths the title comes only from the "fileName" extra.
        if (!TextUtils.isEmpty(fileName)) {
            setActionBarTitle(fileName);
        }
    }


    /**
     * Loads the file at url. Exceptions thrown while building or starting the load go to the crash
     * reporter and are not shown to the user; errors the library reports go to onErrorListener.
     */
    private void openFile() {
        try {
            File file = new File(url);
            viewPdf.fromFile(file)
                    .enableSwipe(true)
                    .enableDoubletap(true)
                    .swipeVertical(false)
                    .defaultPage(1)
                    .showMinimap(false)
                    .onDraw(onDrawListener)
                    .onLoad(onLoadCompleteListener)
                    .onPageChange(onPageChangeListener)
                    .onError(onErrorListener)
                    .enableAnnotationRendering(false)
                    .password(null)
                    .showPageWithAnimation(true)
                    .load();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Creates the loading dialog and the four viewer listeners; all four only log what they
     * receive.
     */
    public void init() {
        conversionDialog = LoadingDialog.getInstance(this);
        conversionDialog.setTitle("正在转换...");
        onDrawListener = new OnDrawListener() {
            @Override
            public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
                LogUtils.e(PDFReaderActivity.class, "onLayerDrawn pageWidth = " + pageWidth + " pageHeight= " + pageHeight);
            }
        };
        onLoadCompleteListener = new OnLoadCompleteListener() {
            @Override
            public void loadComplete(int nbPages) {
                LogUtils.e(PDFReaderActivity.class, "loadComplete = " + nbPages);
            }
        };
        onPageChangeListener = new OnPageChangeListener() {
            @Override
            public void onPageChanged(int page, int pageCount) {
                LogUtils.e(PDFReaderActivity.class, "onPageChanged = " + page);
            }
        };
        onErrorListener = new OnErrorListener() {
            @Override
            public void onError(Throwable t) {
                String msg = t.getMessage();
                LogUtils.e(PDFReaderActivity.class, "onError = " + msg);
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset on every start, so each visible span is measured on its own.
        startTimes = new Date().getTime();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // One record is posted per onStop, so leaving and returning sends several records, each
        // covering one start-to-stop span.
        saveStudyRecord();
    }

    private void saveStudyRecord() {
        long endTimes = new Date().getTime();
        // Example: stopping 90,500 ms after onStart gives allTimes 90500, sent as "90".
        long allTimes = endTimes - startTimes;
        String time = milliseconds2String(allTimes);
        HashMap<String, String> param = new HashMap<>();
        param.put("token", AppContext.getInstance().getToken());
        param.put("courseAttachmentId", String.valueOf(attactmentId));
        param.put("time", time);
        // The response comes back to this activity's onRequestFinished under
        // SAVE_STUDY_RECORD_INT.
        mRequestTask.addHttpPostRequest(HttpUrlUtils.SAVE_STUDY_RECORD_INT, HttpUrlUtils.SAVE_STUDY_RECORD_URL, param, PDFReaderActivity.this);
    }

    @Override
    public void onRequestFinished(int requestCode, ResponseResult result) {
        super.onRequestFinished(requestCode, result);
        // A null result is ignored without logging.
        if (null == result) {
            return;
        }
        if (requestCode == HttpUrlUtils.SAVE_STUDY_RECORD_INT) {
            if (result.type) {
                LogUtils.e(PDFReaderActivity.class, "学习记录保存成功");
            } else {
                String msg = result.msg;
                LogUtils.e(PDFReaderActivity.class, "学习记录保存失败=》" + msg);
            }
        }
    }

    private String milliseconds2String(long millis) {
        String timeStr = "";
        try {
            // Integer division truncates to whole seconds: 1999 ms gives "1", and anything under a
            // second gives "0".
            long time = millis / 1000;
            timeStr = String.valueOf(time);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        return timeStr;
    }

    /**
     * isHidden only controls whether onNext swaps the ImageView's image; the dialog and the
     * opening of the file happen either way.
     */
    private void download(final boolean isHidden) {
        String downloadUrl = getUrl();
        LogUtils.e(SubCoursesFragment.class, "Download_URL = " + downloadUrl);
        final DownInfo downInfo = new DownInfo(downloadUrl);
        downInfo.setView(onPlayAttachment.getIvDownload());
        downInfo.setId(onPlayAttachment.getIdStr());
        downInfo.setTitle(onPlayAttachment.getName());
        // The same path onCreate checks for an existing file, so a finished download is reused on
        // the next open.
        downInfo.setSavePath(onPlayAttachment.getFileSavePath());
        downInfo.setListener(new HttpProgressOnNextListener() {
            @Override
            public void onNext(Object o) {
                if (!isHidden && downInfo.getView() instanceof ImageView) {
                    ImageView imageView = (ImageView) downInfo.getView();
                    imageView.setImageResource(R.drawable.download_complete);
                }
                LogUtils.e(SubCoursesFragment.class, "onNext");
            }

            @Override
            public void onStart() {
                // The dialog stays up from the start of the download until onComplete or onError
                // dismisses it.
                if (conversionDialog != null) {
                    conversionDialog.show();
                }
            }

            @Override
            public void onPuase() {
                super.onPuase();
            }

            @Override
            public void onComplete() {
                // Completion is the only point where a downloaded document gets displayed.
                openSourse();
                if (conversionDialog != null) {
                    conversionDialog.dismiss();
                }
                LogUtils.e(SubCoursesFragment.class, "onComplete");
            }

            @Override
            public void updateProgress(long readLength, long countLength) {
                LogUtils.e(SubCoursesFragment.class, "readLength = " + readLength + "  countLength= " + countLength);
            }

            @Override
            public void onError(Throwable e) {
                // On failure the dialog is closed and a short toast is shown; no file is opened.
                super.onError(e);
                if (conversionDialog != null) {
                    conversionDialog.dismiss();
                }
                ToastUtils.showToastShort("文档转换失败，请稍候重试！");
            }
        });
        HttpDownManager.getInstance().startDown(downInfo);
    }

    private String getUrl() {
        // Prefix a scheme only when the address has none
        if (!onPlayAttachment.getAttachmentUrl().startsWith("http://")
                && !onPlayAttachment.getAttachmentUrl().startsWith("https://")) {
            return "http://" + onPlayAttachment.getAttachmentUrl();
        }
        return onPlayAttachment.getAttachmentUrl();
    }

    /**
     * Switches url from the remote address to the local save path so that openFile reads the
     * downloaded file.
     */
    private void openSourse() {
        url = onPlayAttachment.getFileSavePath();
        openFile();
    }

}
