/*
 * Adds nothing to BaseFragment: both the layout id and the view setup come straight from the base
 * class.
 */
package cn.brasazo.customer.fragment;

import org.brasazo.ones.base.fragment.BaseFragment;

/**
 * description: 测试中考试
 */

public class MsgTestExamFragment extends BaseFragment {

	@Override
	protected int getLayoutId() {
		return super.getLayoutId();
	}

	@Override
	protected void initView() {
		super.initView();
	}
}
