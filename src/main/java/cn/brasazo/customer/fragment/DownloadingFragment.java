/*
 * Lists downloads still in progress through a DownloadingAdapter set to TYPE_ING, and reloads them
 * on resume and after a delete. A tap only shows a toast saying an unfinished video can't be
 * played. A long press offers a confirm dialog that removes the task. initData is the single
 * reload path: it clears the list shared with the adapter and asks the adapter to refill it.
 */
package cn.brasazo.customer.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.brasazo.customer.adapter.DownloadingAdapter;
import cn.brasazo.customer.dbutils.dao.SubjectDao;

import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.List;

import org.brasazo.ones.base.fragment.BaseFragment;
import org.brasazo.ones.base.utils.ToastUtils;
import org.brasazo.ones.base.widgets.ConfirmDialog;

public class DownloadingFragment extends BaseFragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    private String preId;
    private List<DownloadTask> downList;

    private DownloadingAdapter adapter;
    private ListView lvList;

    private SubjectDao subjectDao;

    private OkDownload okDownload;
    private ConfirmDialog mConfirmDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_downloading;
    }

    @Override
    protected void initView() {
        super.initView();
        // The dialog is built up front here, though onItemLongClick still creates it if it is
        // missing.
        initDialog();
        okDownload = OkDownload.getInstance();
        downList = new ArrayList<>();
        lvList = (ListView) findViewById(R.id.lv_list);
        adapter = new DownloadingAdapter(mContext, downList, R.layout.item_downloading);
        adapter.updateData(DownloadingAdapter.TYPE_ING);
        lvList.setAdapter(adapter);
        lvList.setOnItemLongClickListener(this);
        lvList.setOnItemClickListener(this);
        initData();
    }

    private void initDialog() {
        mConfirmDialog = ConfirmDialog.getInstance(mContext);
        mConfirmDialog.setDialogTitle("删除提示").setDialogContent("是否要删除该项任务？").setNavigationText("取消").setPositiveText("删除");
    }

    private void initData() {
        // The shared list is emptied before the adapter reloads it with TYPE_ING.
        downList.clear();
        adapter.updateData(DownloadingAdapter.TYPE_ING);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.unRegister();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The confirm listener is replaced on every long press so it captures the task at this
        // position.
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
                    // After removal the list is rebuilt through initData rather than only
                    // notified, so downList is cleared and refilled.
                    task.remove(true);
                    mConfirmDialog.dismiss();
                    initData();
                }
            });
            mConfirmDialog.show();
        }
        // Returning true consumes the long press, so the toast from onItemClick is not shown as
        // well.
        return true;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unfinished downloads are never opened; a tap only warns that the video download is
        // incomplete.
        ToastUtils.showToastShort("该视频下载未完成，不能播放！");
    }


}
