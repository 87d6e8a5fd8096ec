/*
 * Hosts two child tabs in a ViewPager, the exams still open and the finished ones, under a
 * fixed-mode TabLayout. getTabData builds both fragments and their titles in matching order, then
 * binds the tabs to the pager through setupWithViewPager.
 */
package cn.brasazo.customer.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.brasazo.customer.adapter.MsgTestFagmnetAdapter;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;

import org.brasazo.ones.base.fragment.BaseFragment;

/**
 * description: 考试
 */

public class MsgExamFragment extends BaseFragment {
	private TabLayout mTestLayout;
	private ViewPager mTestViewPager;
	private MsgTestFagmnetAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_msg_exam;
	}

	@Override
	protected void initView() {
		super.initView();
		mTestLayout = (TabLayout) findViewById(R.id.fragment_msg_examtablayout);
		mTestViewPager = (ViewPager) findViewById(R.id.msg_examFragment_pager);
		getTabData();
	}

	public void getTabData(){
		MsgExamUnFinishFragment mMsgUnExamFinishFragment = new MsgExamUnFinishFragment();
		MsgExamFinishFragment mMsgFinishFragment = new MsgExamFinishFragment();
		// Index 0 is the open-exams page and index 1 the finished page; listTitle must keep the
		// same order.
		ArrayList<Fragment> listFrament = new ArrayList<>();
		listFrament.add(mMsgUnExamFinishFragment);
		listFrament.add(mMsgFinishFragment);
		ArrayList<String> listTitle = new ArrayList<>();
		listTitle.add("可参加");
		listTitle.add("已完成");
		mTestLayout.setTabMode(TabLayout.MODE_FIXED);
		mTestLayout.addTab(mTestLayout.newTab().setText(listTitle.get(0)));
		mTestLayout.addTab(mTestLayout.newTab().setText(listTitle.get(1)));
		// The child fragment manager is used because these pages live inside this fragment rather
		// than directly in the activity.
		adapter = new MsgTestFagmnetAdapter(getChildFragmentManager(), listFrament, listTitle);
		mTestViewPager.setAdapter(adapter);
		mTestLayout.setupWithViewPager(mTestViewPager);
	}

}
