/*
 * Lists exams the user can still take, paged through a pull-to-refresh layout in the same way as
 * the finished-exams tab but against the exam list endpoint. index is raised or reset by the
 * layout callbacks, sent by getExamList and read again in onRequestFinished to choose between
 * replacing and appending. Tapping a row opens ExamInfoActivity by exam id while the exam still
 * allows attempts, otherwise it shows a toast.
 */
package cn.brasazo.customer.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.adapter.ExamUnFinishListAdapter;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.bean.ExamInfo;
import cn.brasazo.customer.ui.ExamInfoActivity;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.utils.RefreshLayoutUtils;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.fragment.BaseFragment;
import org.brasazo.ones.base.utils.ToastUtils;

/**
 * description: 未完成
 */

public class MsgExamUnFinishFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, AdapterView.OnItemClickListener {
	private BGARefreshLayout mBGARefreshLayout;
	private List<ExamInfo> examList;
	private ExamUnFinishListAdapter adapter;
	/**
	 * Zero-based page number: reset on refresh, raised on load-more, lowered again when a later
	 * page fails.
	 */
	private int index = 0;
	private int pageSize = 10;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_msg_list;
	}

	@Override
	protected void initView() {
		super.initView();
		mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
		ListView mListView = (ListView) findViewById(R.id.msg_listview);
		RefreshLayoutUtils.getInstance().init(getActivity(),mBGARefreshLayout,true);
		mListView.setOnItemClickListener(this);
		examList = new ArrayList<>();
		adapter = new ExamUnFinishListAdapter(getActivity(), examList, R.layout.item_exam_unfinish, BasePamas.EXAM_TYPE);
		mListView.setAdapter(adapter);
		mBGARefreshLayout.setDelegate(this);
		getExamList();
	}

	private void getExamList(){
		Map<String, String> mParams = new HashMap<>();
		mParams.put("rootKey", ExamInfo.class.getSimpleName());
		mParams.put("token", AppContext.getInstance().getToken());
		mParams.put("index", String.valueOf(index));
		mParams.put("pageSize", String.valueOf(pageSize));
		addHttpPostRequest(HttpUrlUtils.GET_EXAM_LIST_INT, HttpUrlUtils.GET_EXAM_LIST_URL, mParams, this);
	}

	@Override
	public void onRequestFinished(int taskType, ResponseResult result) {
		super.onRequestFinished(taskType,result);
		if (result == null)
			return;
		switch(taskType) {
			case HttpUrlUtils.GET_EXAM_LIST_INT:
				// Unlike the finished tab, a failure here shows no toast.
				if(result.type) {
					List<ExamInfo> tempList = result.objectList;
					// A refresh at index 0 drops the old rows; a load-more at index 1 keeps page 0
					// and appends page 1.
					if (index == 0)
						examList.clear();

					examList.addAll(tempList);
					adapter.notifyDataSetChanged();
					if (result.pageInfo !=null && result.pageInfo.hasNextPage) {
						mBGARefreshLayout.setIsShowLoadingMoreView(true);
					} else {
						mBGARefreshLayout.setIsShowLoadingMoreView(false);
					}
				} else if (index > 0) {
					// A failed next page is asked for again on the next load-more.
					index = index - 1;
				}
				// Stops the helper's own loading state as well as both layout indicators, after
				// success and failure alike.
				RefreshLayoutUtils.getInstance().stop();
				mBGARefreshLayout.endRefreshing();
				mBGARefreshLayout.endLoadingMore();
				break;
			default:
				break;
		}
	}


	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		index = 0;
		getExamList();
	}

	/**
	 * Raises the page before each request; returning true keeps the footer loading until
	 * onRequestFinished ends it.
	 */
	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		index = index + 1;
		getExamList();
		return true;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ExamInfo examInfo = examList.get(position);
		// An exam whose number of times is below zero counts as closed; zero or more opens the
		// detail screen with its id under examId.
		if (examInfo != null && examInfo.getNumberOfTimes() >= 0){
			Intent intent = new Intent(mContext, ExamInfoActivity.class);
			intent.putExtra("examId", examInfo.getIdStr());
			startActivity(intent);
		} else {
			ToastUtils.showToastShort("考试已结束！");
		}
	}
}
