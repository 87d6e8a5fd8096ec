/*
 * Lists attachments with a number, a name and a download icon whose state is read from OkDownload.
 * On each bind, the attachment's download code is recomputed from its task's Progress status and
 * from whether the saved file exists, and tasks whose file is gone are removed. The code then
 * picks the icon image, and the icon's download_state tag records DOWNLOADING or TO_DOWNLOAD for
 * the click handler. Tapping the name forwards to onPlay. Tapping the icon either pauses the
 * running task or passes the attachment and its icon to onDownload.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brasazo.customer.bean.Attachment;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.garvodor.ZhongYiTrain.R;

import java.io.File;
import java.util.List;

import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.adapter.ViewHolder;
import org.brasazo.ones.base.utils.ToastUtils;

public class DownloadOrPlayAdapter extends BaseAdapter<Attachment> {
    private Context context;
    private List<Attachment> list;
    /**
     * The OkDownload singleton; tasks are looked up by the attachment's idStr turned into a
     * String.
     */
    private OkDownload okDownload;
    /**
     * DOWNLOADING and TO_DOWNLOAD are the two values stored in the icon's download_state tag, and
     * the click handler reads that tag to choose between pause and start.
     */
    private final int DOWNLOADING = 11;
    private final int TO_DOWNLOAD = 12;

    private OnDownloadOrPlayListener listener;


    public DownloadOrPlayAdapter(Context context, List<Attachment> data, int layoutID, OnDownloadOrPlayListener listener) {
        super(context, data, layoutID);
        this.context = context;
        list = data;
        this.listener = listener;

        okDownload = OkDownload.getInstance();
    }


    @Override
    public void setViewData(ViewHolder holder, final int position) {
        final TextView tvName = holder.findView(R.id.tv_content);
        final ImageView ivDownload = holder.findView(R.id.iv_download);
        final ImageView iv_not_download = holder.findView(R.id.iv_not_download);
        final Attachment attachment = list.get(position);

        if (attachment != null) {
            // Rows are numbered from one, so position 0 with the name "Intro" shows "1.Intro".
            tvName.setText((position + 1) + "." + (TextUtils.isEmpty(attachment.getName()) ? "" : attachment.getName()));

            // The attachment's download flag as it stood before this bind decides which of the two
            // icon views is visible.
            if (attachment.isDownload()) {
                ivDownload.setVisibility(View.VISIBLE);
                iv_not_download.setVisibility(View.GONE);

            } else {
                ivDownload.setImageResource(R.drawable.to_download);
                ivDownload.setVisibility(View.GONE);
                iv_not_download.setVisibility(View.VISIBLE);
            }

            // An attachment with no task in OkDownload gets code -1.
            if (okDownload.hasTask(String.valueOf(attachment.getIdStr()))) {
                DownloadTask task = okDownload.getTask(String.valueOf(attachment.getIdStr()));
                // The OkGo Progress status maps to download codes -1 not started, 0 loading,
                // 1 finished, 2 partly downloaded.
                switch (task.progress.status) {
//            state none
                    case Progress.NONE:
                        // NONE with a fraction above zero means an earlier partial download: the
                        // code becomes 2 if the file is still on disk. Otherwise it becomes -1 and
                        // the task is dropped, so later binds take the no-task branch.
                        if (task.progress.fraction > 0) {
                            if (new File(attachment.getFileSavePath()).exists()) {
                                attachment.setDownload(2);
                            } else {
                                attachment.setDownload(-1);
                                task.remove();
                            }
                        } else {
                            attachment.setDownload(-1);

                        }
                        break;
//            state waiting
                    case Progress.WAITING:
                        attachment.setDownload(-1);

                        break;
//            state loading
                    case Progress.LOADING:
                        attachment.setDownload(0);

                        break;
                    // A paused task whose file has vanished is removed and treated as not started,
                    // the same as in the NONE case.
                    case Progress.PAUSE:
//            state paused
                        if (new File(attachment.getFileSavePath()).exists()) {
                            attachment.setDownload(2);
                        } else {
                            attachment.setDownload(-1);
                            task.remove();
                        }
                        break;
                    case Progress.ERROR:
                        attachment.setDownload(-1);

                        break;
//            state finish
                    case Progress.FINISH:
                        if (new File(attachment.getFileSavePath()).exists()) {
                            attachment.setDownload(1);
                        } else {
                            attachment.setDownload(-1);
                            task.remove();
                        }
                        break;
                    default:
                        break;
                }
            } else {
                attachment.setDownload(-1);
            }

            // Defaults to TO_DOWNLOAD; only code 0 below switches the tag to DOWNLOADING.
            ivDownload.setTag(R.id.download_state, TO_DOWNLOAD);

            // Icon choice by code: 0 shows download_pause, 1 shows download_complete, and 2, -1 or
            // any other value shows to_download.
            switch (attachment.getDownload()) {
//            已加入下载任务的正在下载
                case 0:
                    ivDownload.setTag(R.id.download_state, DOWNLOADING);
                    ivDownload.setImageResource(R.drawable.download_pause);
                    break;
                case 1:
//            已下载
                    ivDownload.setImageResource(R.drawable.download_complete);

                    break;
//            待下载
                case 2:
                    ivDownload.setImageResource(R.drawable.to_download);
                    break;
                default:
                    ivDownload.setImageResource(R.drawable.to_download);

                    break;
            }
        }
        // Both click listeners are set even when the attachment is null.
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onPlay(attachment, position);
                }
            }
        });

        ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tag is cast to Integer and compared with DOWNLOADING. The pause path fetches
                // the task again by idStr and resets both the icon and the tag.
                if (DOWNLOADING == ((Integer) ivDownload.getTag(R.id.download_state))) {
                    DownloadTask task = OkDownload.getInstance().getTask(String.valueOf(attachment.getIdStr()));
                    task.pause();
                    ivDownload.setImageResource(R.drawable.to_download);
                    ivDownload.setTag(R.id.download_state, TO_DOWNLOAD);
                    ToastUtils.showToastShort(attachment.getName() + "暂停下载");

                } else {
                    // The tag is set to DOWNLOADING before the listener is called. The icon is
                    // stored on the attachment so the download side can reach this row's icon
                    // later.
                    ivDownload.setTag(R.id.download_state, DOWNLOADING);
                    if (null != listener) {
                        attachment.setIvDownload(ivDownload);
                        listener.onDownload(v, attachment, position);
                    }
                }

            }
        });
    }

    /**
     * Callbacks for starting a download (with the tapped view) and for playing an attachment, both
     * given the row position.
     */
    public interface OnDownloadOrPlayListener {
        void onDownload(View v, Attachment attachment, int pos);

        void onPlay(Attachment attachment, int pos);
    }
}
