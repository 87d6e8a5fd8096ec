/*
 * Shows the paged list of finished exams inside a pull-to-refresh layout. initView builds the list
 * and adapter and loads page 0; the refresh callback resets index to 0 and the load-more callback
 * advances it, both going through getExamHistoryList, and onRequestFinished replaces or appends
 * depending on index. The index field is shared state: it changes before each request and is read
 * again when the answer arrives. A tapped row is serialized to JSON with fastjson and handed to
 * ExamFinishActivity.
 */
package cn.brasazo.customer.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.adapter.ExamFinishListAdapter;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.bean.ExamInfo;
import cn.brasazo.customer.ui.ExamFinishActivity;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.utils.RefreshLayoutUtils;

import com.alibaba.fastjson.JSON;
import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.fragment.BaseFragment;
import org.brasazo.ones.base.utils.ToastUtils;

/**
 * description: 考试已完成
 */

public class MsgExamFinishFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, AdapterView.OnItemClickListener {
	private BGARefreshLayout mBGARefreshLayout;
	private List<ExamInfo> examList;
	private ExamFinishListAdapter adapter;
	/**
	 * Zero-based page number sent as index; page 0 means the list is replaced, higher pages
	 * append.
	 */
	private int index = 0;
	private int pageSize = 10;
	/**
	 * Mirrors setUserVisibleHint so error toasts appear only while this tab is on screen.
	 */
	private boolean isVisibleToUser = false;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_msg_list;
	}

	@Override
	protected void initView() {
		super.initView();
		mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
		ListView mListView = (ListView) findViewById(R.id.msg_listview);
		mListView.setOnItemClickListener(this);
		RefreshLayoutUtils.getInstance().init(getActivity(),mBGARefreshLayout,true);
		examList = new ArrayList<>();
		adapter = new ExamFinishListAdapter(getActivity(), examList, R.layout.item_exam_finish, BasePamas.EXAM_TYPE);
		mListView.setAdapter(adapter);
		mBGARefreshLayout.setDelegate(this);

		// The first page is requested only after the views exist, because the answer writes into
		// examList and the layout.
		getExamHistoryList();
	}

	private void getExamHistoryList(){
		Map<String, String> mParams = new HashMap<>();
		mParams.put("rootKey", ExamInfo.class.getSimpleName());
		mParams.put("token", AppContext.getInstance().getToken());
		mParams.put("index", String.valueOf(index));
		mParams.put("pageSize", String.valueOf(pageSize));
		addHttpPostRequest(HttpUrlUtils.GET_EXAM_HISTORY_LIST_INT, HttpUrlUtils.GET_EXAM_HISTORY_LIST_URL, mParams, this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Kept in a field because onRequestFinished runs later and needs to know whether the tab
		// is showing.
		this.isVisibleToUser = isVisibleToUser;
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onRequestFinished(int taskType, ResponseResult result) {
		super.onRequestFinished(taskType,result);
		if (result == null)
			return;
		switch(taskType) {
			case HttpUrlUtils.GET_EXAM_HISTORY_LIST_INT:
				// Success is read from result.type here, not from a code value as on the home
				// screen.
				if(result.type) {
					List<ExamInfo> tempList = result.objectList;
					// A pull-to-refresh sets index to 0, so old rows are dropped; a load-more at
					// index 2 keeps pages 0 and 1 and appends the new rows.
					if (index == 0)
						examList.clear();

					examList.addAll(tempList);
					adapter.notifyDataSetChanged();
					// The load-more footer stays only while the server reports another page; a
					// missing pageInfo hides it.
					if (result.pageInfo !=null && result.pageInfo.hasNextPage) {
						mBGARefreshLayout.setIsShowLoadingMoreView(true);
					} else {
						mBGARefreshLayout.setIsShowLoadingMoreView(false);
					}
				} else {
					if(isVisibleToUser){
						ToastUtils.showToastShort("" + result.msg);
					}
					// A failed next page is asked for again on the next load-more.
					if (index > 0)
						index = index - 1;
				}
				// Both indicators are stopped after success and failure alike, so neither spinner
				// is left running.
				mBGARefreshLayout.endRefreshing();
				mBGARefreshLayout.endLoadingMore();
				break;
			default:
				break;
		}
	}


	/**
	 * Resets to the first page, so the answer clears the list before adding rows.
	 */
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		index = 0;
		getExamHistoryList();
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		// Skips the page bump while a load is already in progress. It returns true when it sends the
		// request, so the layout stays loading until the answer ends it.
		if (!refreshLayout.isLoadingMore()) {
			index = index + 1;
			getExamHistoryList();
			return true;
		}

		return false;
	}


	/**
	 * The whole ExamInfo travels as a JSON string under "examInfo", so the receiving screen has to
	 * parse it back with matching field names.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ExamInfo examInfo = examList.get(position);
		if (examInfo != null){
			Intent intent = new Intent(mContext, ExamFinishActivity.class);
			String examJson = JSON.toJSONString(examInfo);
			intent.putExtra("examInfo", examJson);
			startActivity(intent);
		}
	}
}
