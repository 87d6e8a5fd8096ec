/*
 * Switches between two child screens, tests and exams, in one container using a two-button radio
 * group. initView adds the exam screen first and records it in mContent, then showExamFragment
 * styles the buttons; each later check swaps the button styles and calls switchFragment, which
 * hides the current screen and adds or shows the target. mContent is the only record of which
 * screen is visible, so every switch has to go through switchFragment.
 */
package cn.brasazo.customer.fragment;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garvodor.ZhongYiTrain.R;

import org.brasazo.ones.base.fragment.BaseFragment;

/**
 * description: 消息页，切换考试和测试
 */

public class MsgFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup mRadiogroupMsg;
	private RadioButton mRadioTest;
	private RadioButton mRadioExam;
	private MsgTestFragment msgTestFragment;
	private MsgExamFragment msgExamFragment;
	/**
	 * Child currently shown; switchFragment compares against it to skip a transaction when the
	 * target is already visible.
	 */
	private Fragment mContent;


	@Override
	protected int getLayoutId() {
		return R.layout.fragment_msg;
	}

	@Override
	protected void initView() {
		super.initView();
		mRadiogroupMsg = (RadioGroup)findViewById(R.id.radiogroup_msg);
		mRadioTest = (RadioButton)findViewById(R.id.radio_test);
		mRadioExam = (RadioButton)findViewById(R.id.radio_exam);
		mRadiogroupMsg.setOnCheckedChangeListener(this);
		msgTestFragment = new MsgTestFragment();
		msgExamFragment = new MsgExamFragment();
		// Because mContent already equals msgExamFragment before showExamFragment runs, that call
		// only restyles the buttons.
		getFragmentManager().beginTransaction().add(R.id.frame_msg, msgExamFragment).commit();
		mContent = msgExamFragment;
		showExamFragment();
	}


	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
		switch (checkedId) {
			case R.id.radio_exam:
				showExamFragment();
				break;
			case R.id.radio_test:
				showTestFragment();
				break;
		}
	}
	private void showTestFragment(){
		mRadioTest.setTextColor(getResources().getColor(R.color.color_white));
		mRadioTest.setBackgroundResource(R.drawable.circle_shape_test_bg);
		mRadioExam.setTextColor(getResources().getColor(R.color.color_theme));
		mRadioExam.setBackgroundResource(R.drawable.circle_shape_exam_un_bg);
		switchFragment(mContent, msgTestFragment);
	}
	private void showExamFragment(){
		mRadioTest.setTextColor(getResources().getColor(R.color.color_theme));
		mRadioExam.setTextColor(getResources().getColor(R.color.color_white));
		mRadioTest.setBackgroundResource(R.drawable.circle_shape_test_un_bg);
		mRadioExam.setBackgroundResource(R.drawable.circle_shape_exam_bg);
		switchFragment(mContent, msgExamFragment);
	}

	public void switchFragment(Fragment from, Fragment to) {
		// With exams shown, choosing tests for the first time adds msgTestFragment and hides the
		// exams; choosing it again later only shows it, so each child is created once and kept.
		if (mContent != to) {
			mContent = to;
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			//先判断是否被add过
			if (!to.isAdded()) { //没有添加则添加
				transaction.hide(from).add(R.id.frame_msg, to).commit();
			} else { //添加过就直接显示
				transaction.hide(from).show(to).commit();
			}
		}
	}
}
