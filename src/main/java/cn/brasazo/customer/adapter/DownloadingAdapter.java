/*
 * Shows download tasks restored from the OkGo DownloadManager database, filtered by list type and
 * sorted by the group name tag3 of each task's DownInfo. Because of the sort, all tasks in a group
 * sit together and the group header is shown only on the first row of each group. Each bind
 * registers a ListDownloadListener under the tag "type_progressTag" and stores the same tag object
 * in the holder. Progress callbacks redraw a row only while the holder still carries that tag. The
 * action area starts or pauses a task, asking through a ConfirmDialog when the network is not
 * wifi. A finished download reloads the whole list, and exceptions are reported to Bugly instead
 * of being thrown.
 */
package cn.brasazo.customer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brasazo.customer.download.utils.DownInfo;
import cn.brasazo.customer.service.LogDownloadListener;
import cn.brasazo.customer.utils.NetWorkUtils;
import cn.brasazo.customer.widgets.NumberProgressBar;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.tencent.bugly.crashreport.CrashReport;
import com.garvodor.ZhongYiTrain.R;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.brasazo.ones.base.adapter.BaseAdapter;
import org.brasazo.ones.base.adapter.ViewHolder;
import org.brasazo.ones.base.utils.ToastUtils;
import org.brasazo.ones.base.widgets.ConfirmDialog;

public class DownloadingAdapter extends BaseAdapter<DownloadTask> {

    private Context context;
    private List<DownloadTask> list;
    /**
     * One of TYPE_ALL, TYPE_FINISH or TYPE_ING, set by updateData. It prefixes every listener tag
     * and, for TYPE_FINISH, hides the action area of finished rows.
     */
    private int type;
    /**
     * Group (tag3) of the row above the one refresh is drawing.
     */
    private String preGroup = "";
    /**
     * One dialog is built in the constructor with fixed text; each click only replaces its button
     * listener.
     */
    private final ConfirmDialog confirmDialog;

    public static final int TYPE_ALL = 0;
    public static final int TYPE_FINISH = 1;
    public static final int TYPE_ING = 2;


    public DownloadingAdapter(Context context, List<DownloadTask> data, int layoutID) {
        super(context, data, layoutID);
        this.context = context;
        list = data;

        confirmDialog = ConfirmDialog.getInstance(context);
        confirmDialog.setDialogTitle("提示")
                .setDialogContent("当前非wifi网络，是否继续下载？")
                .setPositiveText("继续下载").setNavigationText("取消");

    }

    /**
     * Refills, in place, the list passed to the constructor from the matching DownloadManager
     * query, then sorts it by tag3 and redraws. A type that matches none of the three constants
     * leaves the list empty.
     */
    public void updateData(int type) {
        this.type = type;
        list.clear();
        if (type == TYPE_ALL) {
            list.addAll(OkDownload.restore(DownloadManager.getInstance().getAll()));
        } else if (type == TYPE_FINISH) {
            list.addAll(OkDownload.restore(DownloadManager.getInstance().getFinished()));
        } else if (type == TYPE_ING) {
            list.addAll(OkDownload.restore(DownloadManager.getInstance().getDownloading()));

        }
        //更新列表时进行集合的整理
        Collections.sort(list, new ListComparator());

        notifyDataSetChanged();
    }

    @Override
    public void setViewData(final ViewHolder holder, int position) {
        try {
            final DownloadTask task = list.get(position);
            DownInfo downInfo = (DownInfo) task.progress.extra1;
            // The same tag string object is set on the holder below, and ListDownloadListener
            // compares the two by reference. A holder rebound to another task therefore stops
            // being redrawn by the listener of its previous task.
            String tag = createTag(task);
            task.register(new ListDownloadListener(tag, holder)).register(new LogDownloadListener());
            holder.setTag(tag);
            // Draws the current state at once, before any progress callback arrives.
            refresh(holder, task.progress);

            holder.findView(R.id.ll_action)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Any status other than LOADING starts the task, and LOADING pauses
                            // it.
                            if (task.progress.status != Progress.LOADING) {
                                // A start needs a connection. Without one, a toast is shown; on
                                // mobile data the dialog asks first; on wifi the task starts
                                // directly.
                                if (null != confirmDialog && NetWorkUtils.isNetworkConnected(context)) {
                                    if (!NetWorkUtils.isWifiConnected(context)) {
                                        // The listener is replaced on every click, so the positive
                                        // button starts the task of the row that was tapped last.
                                        confirmDialog.setOnBtnClickedListener(new ConfirmDialog.OnButtonClickedListener() {
                                            @Override
                                            public void onNavigationBtnClicked(View v) {
                                                confirmDialog.dismiss();
                                            }

                                            @Override
                                            public void onPositiveBtnClicked(View v) {
                                                task.start();
                                                confirmDialog.dismiss();
                                            }
                                        });
                                        confirmDialog.show();
                                    } else {
                                        task.start();
                                    }
                                } else {
                                    ToastUtils.showToastShort("下载失败，请检查网络状态后继续！");
                                }
                            } else {
                                task.pause();
                            }
                        }
                    });
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * 界面销毁时注销本列表在各任务上的监听，任务不再持有已销毁的条目
     */
    public void unRegister() {
        // Tags are rebuilt with the current type, so a listener is found only while type still
        // equals the value it was registered under.
        for (DownloadTask task : list) {
            task.unRegister(createTag(task));
        }
    }

    /**
     * 以当前列表类型type为前缀生成任务标识
     */
    private String createTag(DownloadTask task) {
        // Type 2 and progress tag "abc" give "2_abc".
        return type + "_" + task.progress.tag;
    }


    /**
     * 根据下载进度刷新条目视图
     */
    private void refresh(ViewHolder holder, Progress progress) {
        try {
            RelativeLayout rlContent = holder.findView(R.id.item_layout);
            TextView tvGroup = holder.findView(R.id.tvGroup);
            LinearLayout ll_progress = holder.findView(R.id.progress_layout);
            TextView tv_name = holder.findView(R.id.tv_name);
            TextView tv_progress = holder.findView(R.id.tv_progress);
            ImageView iv_tips = holder.findView(R.id.iv_tips);
            TextView tv_tips = holder.findView(R.id.tv_tips);
            NumberProgressBar pb_progress = holder.findView(R.id.pb_progress);
            LinearLayout ll_action = holder.findView(R.id.ll_action);

            DownInfo downInfo = (DownInfo) progress.extra1;

            // 与上一行同组时不显示组名
            preGroup = "";
            // Finds this task's row by Progress identity and takes tag3 from the row above. Row 0
            // is never matched, so it keeps an empty preGroup and always shows its header. For
            // groups A, A, B, row 1 hides its header and row 2 shows "B".
            for (int i = 1; i < list.size(); i++) {
                if (list.get(i).progress == progress) preGroup = ((DownInfo) list.get(i - 1).progress.extra1).getTag3();
            }
            if (!TextUtils.isEmpty(preGroup) && preGroup.equals(downInfo.getTag3())) {
                tvGroup.setVisibility(View.GONE);
            } else {
                tvGroup.setText("" + downInfo.getTag3());
                preGroup = downInfo.getTag3();
                tvGroup.setVisibility(View.VISIBLE);
            }
            // Colours and visibility are reset on every refresh because holders are reused across
            // rows in different states.
            rlContent.setBackgroundColor(Color.WHITE);
            tv_name.setText(downInfo.getTitle());

            tv_tips.setTextColor(Color.parseColor("#ff6900"));
            ll_action.setVisibility(View.VISIBLE);
            boolean showProgress = false;
            // A progress bar is shown for NONE with partial progress, for WAITING with partial
            // progress, for LOADING and for PAUSE; ERROR and FINISH hide it.
            switch (progress.status) {
                case Progress.NONE:
                    if (progress.fraction > 0) {
                        showProgress = true;
                        tv_tips.setText("暂停下载");
                    } else {
                        iv_tips.setImageResource(R.drawable.to_download);

                        tv_tips.setText("等待下载");
                    }
                    break;
                case Progress.WAITING:
                    iv_tips.setImageResource(R.drawable.to_download);
                    tv_tips.setText("等待下载");
                    if (progress.fraction > 0) {
                        showProgress = true;
                    }
                    break;
                case Progress.LOADING:
                    showProgress = true;
                    iv_tips.setImageResource(R.drawable.download_pause);
                    tv_tips.setText("正在下载");
                    break;
                case Progress.ERROR:
                    iv_tips.setImageResource(R.drawable.to_download);
                    tv_tips.setText("下载失败");
                    tv_tips.setTextColor(Color.RED);
                    break;
                case Progress.PAUSE:
                    iv_tips.setImageResource(R.drawable.downloading);
                    tv_tips.setText("暂停下载");
                    showProgress = true;
                    break;
                case Progress.FINISH:
                    iv_tips.setImageResource(R.drawable.download_complete);
                    tv_tips.setText("下载完成");
                    //已完成列表中隐藏状态和操作区
                    if (type == TYPE_FINISH) {
                        iv_tips.setVisibility(View.GONE);
                        tv_tips.setVisibility(View.GONE);
                        ll_action.setVisibility(View.GONE);
                    } else {
                        iv_tips.setVisibility(View.VISIBLE);
                        tv_tips.setVisibility(View.VISIBLE);
                    }
                    break;
                default:

                    break;
            }

            if (!showProgress) {
                ll_progress.setVisibility(View.GONE);
            } else {
                ll_progress.setVisibility(View.VISIBLE);
                pb_progress.setMax(100);
                // fraction runs from 0 to 1 and becomes a percentage, so 0.375 sets the bar to 37.
                pb_progress.setProgress((int) (progress.fraction * 100));

                // speed is divided by 1024, and values above 512 are divided again and shown in M.
                // For example, 300000 shows "292.97 K/s" and 1048576 becomes 1024, which shows
                // "1.00 M/s".
                double netSpeed = (progress.speed) * 1.0 / 1024d;
                if (netSpeed <= 512) {
                    tv_progress.setText(String.format("%.2f", netSpeed) + " K/s");

                } else {
                    netSpeed = netSpeed / 1024d;
                    tv_progress.setText(String.format("%.2f", netSpeed) + " M/s");
                }
                pb_progress.setVisibility(View.VISIBLE);
                tv_progress.setVisibility(View.VISIBLE);
            }
            tv_name.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            CrashReport.postCatchedException(e);

        }
    }

    /**
     * Orders tasks by tag3 using String.compareTo. Any exception, for example from a null tag3, is
     * reported and the pair is treated as equal.
     */
    class ListComparator implements Comparator<DownloadTask> {

        @Override
        public int compare(DownloadTask o1, DownloadTask o2) {
            try {
                DownInfo downInfo1 = (DownInfo) o1.progress.extra1;
                DownInfo downInfo2 = (DownInfo) o2.progress.extra1;
                return downInfo1.getTag3().compareTo(downInfo2.getTag3());
            } catch (Exception e) {
                CrashReport.postCatchedException(e);
            }
            return 0;
        }
    }

    /**
     * Per-row download listener keyed by the tag from createTag; it redraws the row or reloads the
     * list.
     */
    private class ListDownloadListener extends DownloadListener {

        private ViewHolder holder;

        ListDownloadListener(Object tag, ViewHolder holder) {
            super(tag);
            this.holder = holder;
        }

        @Override
        public void onStart(Progress progress) {

        }

        @Override
        public void onProgress(Progress progress) {
            // A reference comparison: it holds only while this holder was last bound with this
            // listener's tag instance.
            if (tag == holder.getTag()) refresh(holder, progress);
        }

        @Override
        public void onError(Progress progress) {
            Throwable throwable = progress.exception;
            // Errors are only reported here; this method does not redraw the row.
            if (throwable != null) CrashReport.postCatchedException(throwable);
        }

        @Override
        public void onFinish(File file, Progress progress) {
            Toast.makeText(context, "下载完成:" + progress.filePath, Toast.LENGTH_SHORT).show();
            // Reloads with the current type, which re-queries, re-sorts and redraws every row, so
            // a finished task leaves the TYPE_ING list.
            updateData(type);
        }

        @Override
        public void onRemove(Progress progress) {

        }
    }
}
