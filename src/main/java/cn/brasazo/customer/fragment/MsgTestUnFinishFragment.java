/*
 * Shows unfinished exams in a pull-to-refresh list. initView finds the refresh layout and the list
 * view and applies the shared refresh setup. It then binds an empty exam list through a
 * MsgTestAdapter in its TEST_TYPE mode.
 */
package cn.brasazo.customer.fragment;

import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.adapter.MsgTestAdapter;
import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.bean.ExamInfo;
import cn.brasazo.customer.utils.RefreshLayoutUtils;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.List;

import org.brasazo.ones.base.fragment.BaseFragment;

public class MsgTestUnFinishFragment extends BaseFragment {

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_msg_list;
    }

    @Override
    protected void initView()
    {
        super.initView();
        // The views, list and adapter are locals here, so no other method of this fragment can
        // reach them once initView returns.
        BGARefreshLayout mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        ListView listView = (ListView) findViewById(R.id.msg_listview);
        RefreshLayoutUtils.getInstance().init(getActivity(), mBGARefreshLayout, true);
        List<ExamInfo> examList = new ArrayList<>();
        // Same row layout as the finished tab; only the type constant differs.
        MsgTestAdapter adapter = new MsgTestAdapter(getActivity(), examList, R.layout.fragment_msg_test_unfinish, BasePamas.TEST_TYPE);
        listView.setAdapter(adapter);
        mBGARefreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate()
        {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {}

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                return true;
            }
        });
    }

}
