/*
 * Shows finished exams in a pull-to-refresh list. initView creates an empty exam list and a
 * MsgTestAdapter, then wires the refresh gesture to reset the page index and the load-more gesture
 * to advance it. Both gestures, and the first setup, go through getExamType, which builds the
 * paging parameters. onRequestFinished lets the base class handle every result first and returns
 * on a null one.
 */
package cn.brasazo.customer.fragment;

import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.adapter.MsgTestAdapter;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.bean.ExamInfo;
import cn.brasazo.customer.bean.MsgExamModel;
import cn.brasazo.customer.utils.RefreshLayoutUtils;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.fragment.BaseFragment;

public class MsgTestFinishFragment extends BaseFragment {


    private MsgTestAdapter adapter;
    private List<ExamInfo> mExamList;
    /**
     * Zero-based page number sent as "index". Refresh sets it back to 0 and each load-more adds
     * one, so the third page asked for after a refresh has index 2.
     */
    private int index = 0;
    /**
     * Rows asked for per page, sent as "pageSize".
     */
    private int pageSize = 10;
    private BGARefreshLayout mBGARefreshLayout;
    private ListView listView;


    //getlayout的思想，将布局的获取交给父类做 只需要实现这个方法就可以了
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_msg_list;
    }

    @Override
    protected void initView() {
        super.initView();
        mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        listView = (ListView) findViewById(R.id.msg_listview);
        RefreshLayoutUtils.getInstance().init(getActivity(), mBGARefreshLayout,true);
        List<String> list = new ArrayList();
        for (int i=0;i<10;i++){
            list.add("" + i);
        }
        mExamList = new ArrayList<>();

        // BasePamas.TESTTYPEFINISH sets this adapter to its finished mode. The unfinished tab uses
        // the same row layout and passes TEST_TYPE instead.
        adapter = new MsgTestAdapter(getActivity(), mExamList, R.layout.fragment_msg_test_unfinish, BasePamas.TESTTYPEFINISH);
        listView.setAdapter(adapter);
        mBGARefreshLayout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                index = 0;
                getExamType();
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                index++;
                getExamType();
                // Returning true tells the layout that a load has begun, so it stays in its
                // loading-more state.
                return true;
            }
        });
        // The first page is prepared as soon as the views exist, while index is still 0.
        getExamType();
    }





    /**
     * Builds one page's parameters. rootKey is the MsgExamModel class name and the token comes
     * from AppContext. index and pageSize are the paging fields as strings, so index 1 and
     * pageSize 10 become "1" and "10".
     */
    private void getExamType() {
        HashMap<String, String> paMap = new HashMap<String, String>();
        paMap.put("rootKey", MsgExamModel.class.getSimpleName());
        paMap.put("token", AppContext.getInstance().getToken());
        paMap.put("index", String.valueOf(index));
        paMap.put("pageSize", String.valueOf(pageSize));
    }



    @Override
    public void onRequestFinished(int requestCode, ResponseResult responseResult) {
        // The base class sees every result, null included, before the early return.
        super.onRequestFinished(requestCode, responseResult);
        if (responseResult==null){
            return;
        }
    }

}
