/*
 * Shows a reply's attachments as rows and opens a tapped Word, PDF or PowerPoint attachment from a
 * local cache copy, downloading it first when that copy is missing. setViewData fills in a row's
 * icon and name, then gives both views a new OpenSourceClickListener for that attachment. The
 * listener works out the cache path when it is built. On each tap it checks the URL's ending and
 * whether a file exists at that path, then either starts the matching viewer activity or hands a
 * DownInfo to HttpDownManager. When the download completes, its callback runs the same open step
 * again and closes the loading dialog.
 */
package cn.brasazo.customer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brasazo.customer.bean.ForumModel;
import cn.brasazo.customer.download.FilePathUtils;
import cn.brasazo.customer.download.listener.HttpProgressOnNextListener;
import cn.brasazo.customer.download.utils.DownInfo;
import cn.brasazo.customer.download.utils.DownState;
import cn.brasazo.customer.download.utils.HttpDownManager;
import cn.brasazo.customer.fragment.SubCoursesFragment;
import cn.brasazo.customer.ui.PDFReaderActivity;
import cn.brasazo.customer.ui.PowerPointActivity;
import cn.brasazo.customer.ui.WordActivity;

import com.tencent.bugly.crashreport.CrashReport;
import com.garvodor.ZhongYiTrain.R;

import java.io.File;
import java.util.List;

import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.adapter.ViewHolder;
import org.brasazo.ones.base.utils.LogUtils;
import org.brasazo.ones.base.utils.ToastUtils;
import org.brasazo.ones.base.widgets.LoadingDialog;

public class InvitationListFileAdapter extends BaseAdapter<ForumModel.AttachmentsBeanX>{
    /**
     * Reference to the caller's list, read by position in setViewData; the constructor stores it
     * without copying.
     */
    private List<ForumModel.AttachmentsBeanX> list;
    /**
     * Used for image loading and for starting viewer activities; the click listener also casts it
     * to Activity to get the loading dialog.
     */
    private Context context;


    public InvitationListFileAdapter(Context context, List<ForumModel.AttachmentsBeanX> list, int layoutResId) {
        super(context, list, layoutResId);
        this.list = list;
        this.context = context;
    }

    @Override
    public void setViewData(ViewHolder holder, int position) {
        ImageView image_view = (ImageView) holder.findView(R.id.image_view);
        TextView text_view = (TextView) holder.findView(R.id.text_view);
        ImageView iv_download = (ImageView) holder.findView(R.id.iv_download);
        if (list == null || list.size() == 0) return;
        ForumModel.AttachmentsBeanX info = list.get(position);
        if (info == null) return;
        // Without a type icon URL the icon is removed from the layout rather than left blank;
        // otherwise it is loaded with a broken-image drawable as the fallback.
        if (TextUtils.isEmpty(info.getTypeImgUrl())) {
            image_view.setVisibility(View.GONE);
        } else {
            image_view.setVisibility(View.VISIBLE);
            mGlideUtils.loadImage(info.getTypeImgUrl(), context, image_view, R.drawable.__picker_ic_broken_image_black_48dp);
        }
        text_view.setText(TextUtils.isEmpty(info.getOriginalName()) ? "" : info.getOriginalName());
        // The download icon is hidden in every row; tapping the icon or the name starts a download
        // when one is needed.
        iv_download.setVisibility(View.GONE);
        // Each bind installs new listeners, replacing those of the attachment this recycled row
        // showed before, so a tap acts on the attachment now displayed.
        image_view.setOnClickListener(new OpenSourceClickListener(info));
        text_view.setOnClickListener(new OpenSourceClickListener(info));
    }


    /**
     * Tap handler for one attachment; it is an inner class so it can use the adapter's context.
     */
    class OpenSourceClickListener implements View.OnClickListener{

        private ForumModel.AttachmentsBeanX attachment;
        /**
         * Stays empty when the attachment has no URL, and openSourse shows a toast and returns
         * before using it in that case.
         */
        private String savePath = "";
        private LoadingDialog conversionDialog;

        public OpenSourceClickListener(ForumModel.AttachmentsBeanX info) {
            this.attachment = info;
            if (attachment != null && !TextUtils.isEmpty(attachment.getUrl())) {
                // The cache path is the hidden-cache base directory plus the file name
                // FilePathUtils derives from the URL; the same path is the download target and the
                // file later passed to the viewer.
                savePath = FilePathUtils.getInstance().getBasePath(FilePathUtils.FileType.FILE_TYPE_CACHE_HIDE)
                        + FilePathUtils.getInstance().getFileName(attachment.getUrl());
            }
            // The cast fails when the adapter was built with a non-Activity context; the exception
            // is reported and conversionDialog stays null, which the download callbacks check
            // before use.
            try {
                conversionDialog = LoadingDialog.getInstance((Activity) context);
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
        }

        @Override
        public void onClick(View v) {
            openSourse();
        }

        /**
         * Picks the viewer from the lower-cased URL ending, so a URL ending in ".PDF" opens
         * PDFReaderActivity, and URLs with any other ending do nothing. Any exception, including
         * one from a null attachment, is reported to CrashReport instead of being thrown.
         */
        private void openSourse() {
            try {
                String fileUrl = attachment.getUrl();
                if (TextUtils.isEmpty(fileUrl)) {
                    ToastUtils.showToastShort("文件已损坏，无法打开！");
                    return;
                }
                if (fileUrl.toLowerCase().endsWith(".doc") || fileUrl.toLowerCase().endsWith(".docx")) {
                    // The cached copy decides the step: if it is present the viewer opens now, and
                    // if it is absent a download starts whose completion calls this method again.
                    File file = new File(savePath);
                    if (file.exists()){
                        Intent intent = new Intent(context, WordActivity.class);
                        // Each viewer gets the local path as fileUrl, the display name as fileName
                        // and an ATTACTMENT_ID of 0.
                        intent.putExtra("ATTACTMENT_ID", 0);
                        intent.putExtra("fileUrl", savePath);
                        intent.putExtra("fileName", "" + attachment.getOriginalName());
                        context.startActivity(intent);
                    } else {
                        download(true);
                    }
                } else if (fileUrl.toLowerCase().endsWith(".pdf")) {
                    File file = new File(savePath);
                    if (file.exists()){
                        Intent intent = new Intent(context, PDFReaderActivity.class);
                        intent.putExtra("ATTACTMENT_ID", 0);
                        intent.putExtra("fileUrl", savePath);
                        intent.putExtra("fileName", "" + attachment.getOriginalName());
                        context.startActivity(intent);
                    } else {
                        download(true);
                    }
                } else if (fileUrl.toLowerCase().endsWith(".ppt") || fileUrl.toLowerCase().endsWith(".pptx")) {
                    File file = new File(savePath);
                    if (file.exists()) {
                        Intent intent = new Intent(context, PowerPointActivity.class);
                        intent.putExtra("ATTACTMENT_ID", 0);
                        intent.putExtra("fileUrl", savePath);
                        intent.putExtra("fileName", "" + attachment.getOriginalName());
                        context.startActivity(intent);
                    } else {
                        download(true);
                    }
                }
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
        }

        private void download(final boolean isOpen) {
            // Attachment URLs may lack a scheme, so getUrl adds one before the request is built.
            String url = getUrl(attachment.getUrl());
            LogUtils.e(SubCoursesFragment.class, "Download_URL = " + url);
            DownInfo downInfo = new DownInfo(url);
            downInfo.setId(0l);
            downInfo.setTitle(attachment.getOriginalName());
            // Downloads into the same savePath that openSourse checks, so a finished download is
            // found on the next open attempt.
            downInfo.setSavePath(savePath);
            downInfo.setState(DownState.WAIT);
            downInfo.setListener(new HttpProgressOnNextListener() {

                @Override
                public void onNext(Object object) {
                    LogUtils.e(SubCoursesFragment.class, "onNext");
                }

                @Override
                public void onStart() {
                    // Shows the loading dialog while the file downloads; with no dialog the
                    // download runs without any visible progress.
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
                    // Runs the open step again so the existence check can now find the file
                    // written to savePath and start the viewer.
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
                    // Reports the failure, closes the dialog and tells the user to try again
                    // later; the download is not retried here.
                    super.onError(e);
                    CrashReport.postCatchedException(e);
                    if (conversionDialog != null) {
                        conversionDialog.dismiss();
                    }
                    ToastUtils.showToastShort("文档转换失败，请稍候重试！");
                }
            });
            //下载
            HttpDownManager.getInstance().startDown(downInfo);
        }

        private String getUrl(String url) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            return url;
        }
    }
}
