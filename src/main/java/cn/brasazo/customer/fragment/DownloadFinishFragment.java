/*
 * Lists finished downloads, opens a tapped one in the viewer that matches its file type, and
 * deletes one after a confirm dialog on long press. The rows come from a DownloadingAdapter set to
 * TYPE_FINISH. The adapter is asked to reload on resume, whenever the fragment becomes visible,
 * and after a delete. A tap reads the task at that position from downList, takes the DownInfo
 * carried in its progress, and hands it to openSourse. openSourse picks a video, Word, PDF or
 * PowerPoint screen from the DownInfo's tag2 value.
 */
package cn.brasazo.customer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.brasazo.customer.adapter.DownloadingAdapter;
import cn.brasazo.customer.dbutils.dao.DownInfoDao;
import cn.brasazo.customer.dbutils.dao.SubjectDao;
import cn.brasazo.customer.download.FilePathUtils;
import cn.brasazo.customer.download.utils.DownInfo;
import cn.brasazo.customer.ui.PDFReaderActivity;
import cn.brasazo.customer.ui.PowerPointActivity;
import cn.brasazo.customer.ui.WordActivity;
import cn.brasazo.customer.video.PlayerActivity;

import com.lzy.okserver.download.DownloadTask;
import com.tencent.bugly.crashreport.CrashReport;
import com.garvodor.ZhongYiTrain.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.brasazo.ones.base.fragment.BaseFragment;
import org.brasazo.ones.base.widgets.ConfirmDialog;

public class DownloadFinishFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private String preId;
    private List<DownloadTask> downList;

    private DownloadingAdapter adapter;
    private ListView lvList;

    private SubjectDao subjectDao;
    private DownInfoDao downInfoDao;

    private boolean isHave;
    private ConfirmDialog mConfirmDialog;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can arrive before initView. downList is created there together with
        // the adapter, so a non-null list means the adapter exists too.
        if (downList != null) {
            // Finished downloads use the adapter's TYPE_FINISH; DownloadingFragment uses TYPE_ING.
            adapter.updateData(DownloadingAdapter.TYPE_FINISH);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_downloading;
    }

    @Override
    protected void initView() {
        super.initView();
        subjectDao = SubjectDao.getInstace();
        downInfoDao = DownInfoDao.getInstace();
        downList = new ArrayList<>();
        lvList = (ListView) findViewById(R.id.lv_list);
        lvList.setOnItemClickListener(this);
        lvList.setOnItemLongClickListener(this);
        // downList is handed to the adapter here and read by position in the click handlers, so
        // both see the same rows.
        adapter = new DownloadingAdapter(mContext, downList, R.layout.item_downloading);
        adapter.updateData(DownloadingAdapter.TYPE_FINISH);
        lvList.setAdapter(adapter);
    }

    private void initDialog() {
        // Built lazily on the first long press rather than in initView.
        mConfirmDialog = ConfirmDialog.getInstance(mContext);
        mConfirmDialog.setDialogTitle("删除提示").setDialogContent("是否要该文件吗？").setNavigationText("取消").setPositiveText("删除");
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.updateData(DownloadingAdapter.TYPE_FINISH);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.unRegister();
    }

    private void openSourse(DownInfo downInfo) {
        try {
            // tag2 is compared case-insensitively against the FileType names, and each kind also
            // matches its HIDE variant. A tag that matches none of the four kinds opens nothing.
            if (FilePathUtils.FileType.FILE_TYPE_VIDEO.toString().equalsIgnoreCase(downInfo.getTag2()) || FilePathUtils.FileType.FILE_TYPE_VIDEO_HIDE.toString().equalsIgnoreCase(downInfo.getTag2())) {

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putLong("ATTACTMENT_ID", downInfo.getId());
                bundle.putString("TITLE", downInfo.getTitle());
                bundle.putString("URI", downInfo.getSavePath());
                // The player receives the saved path as URI and starts from position 0. It is
                // started for result 111.
                bundle.putInt("decode_type", 1);
                bundle.putInt("currentPosition", 0);
                intent.putExtras(bundle);
                intent.setClass(mContext, PlayerActivity.class);
                startActivityForResult(intent, 111);
            } else if (FilePathUtils.FileType.FILE_TYPE_WORD.toString().equalsIgnoreCase(downInfo.getTag2()) || FilePathUtils.FileType.FILE_TYPE_WORD_HIDE.toString().equalsIgnoreCase(downInfo.getTag2())) {
                // Document viewers are started only when the saved file exists; a missing file is
                // skipped with no message.
                File file = new File(downInfo.getSavePath());
                if (file.exists()) {
                    Intent intent = new Intent(mContext, WordActivity.class);
                    intent.putExtra("ATTACTMENT_ID", downInfo.getId());
                    intent.putExtra("fileUrl", downInfo.getSavePath());
                    intent.putExtra("fileName", downInfo.getTitle());
                    startActivity(intent);
                }
            } else if (FilePathUtils.FileType.FILE_TYPE_PDF.toString().equalsIgnoreCase(downInfo.getTag2()) || FilePathUtils.FileType.FILE_TYPE_PDF_HIDE.toString().equalsIgnoreCase(downInfo.getTag2())) {
                File file = new File(downInfo.getSavePath());
                if (file.exists()) {
                    Intent intent = new Intent(mContext, PDFReaderActivity.class);
                    intent.putExtra("ATTACTMENT_ID", downInfo.getId());
                    intent.putExtra("fileUrl", downInfo.getSavePath());
                    intent.putExtra("fileName", downInfo.getTitle());
                    startActivity(intent);
                }
            } else if (FilePathUtils.FileType.FILE_TYPE_PPT.toString().equalsIgnoreCase(downInfo.getTag2()) || FilePathUtils.FileType.FILE_TYPE_PPT_HIDE.toString().equalsIgnoreCase(downInfo.getTag2())) {
                File file = new File(downInfo.getSavePath());
                if (file.exists()) {
                    Intent intent = new Intent(mContext, PowerPointActivity.class);
                    intent.putExtra("ATTACTMENT_ID", downInfo.getId());
                    intent.putExtra("fileUrl", downInfo.getSavePath());
                    intent.putExtra("fileName", downInfo.getTitle());
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            // Any exception thrown while choosing or starting a viewer is reported through
            // CrashReport, so the fragment does not crash.
            CrashReport.postCatchedException(e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The task's extra1 must hold a DownInfo. Its save path is replaced with the path the
        // download actually wrote before the file is opened.
        DownloadTask task = downList.get(position);
        DownInfo downInfo = (DownInfo) task.progress.extra1;
        downInfo.setSavePath(task.progress.filePath);
        openSourse(downInfo);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The listener is set again on every long press, so the confirm button removes the task
        // that was pressed and not an earlier one.
        final DownloadTask task = downList.get(position);
        if (task != null) {
            if (mConfirmDialog == null) {
                initDialog();
            }
            mConfirmDialog.setOnBtnClickedListener(new ConfirmDialog.OnButtonClickedListener() {
                @Override
                public void onNavigationBtnClicked(View view) {
                    mConfirmDialog.dismiss();
                }

                @Override
                public void onPositiveBtnClicked(View view) {
                    // After the task is removed, the adapter reloads the finished list so the row
                    // disappears.
                    task.remove(true);
                    adapter.updateData(DownloadingAdapter.TYPE_FINISH);
                    adapter.notifyDataSetChanged();
                    mConfirmDialog.dismiss();
                }
            });
            mConfirmDialog.show();
        }
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }
}
