/*
 * Shows the exam messages as two tabs, unfinished and finished, each backed by its own fragment in
 * a ViewPager. initView finds the TabLayout and the pager, then getTabData builds the fragment and
 * title lists in matching order. It hands both lists to the pager adapter and links the tabs to
 * the pager.
 */
package cn.brasazo.customer.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.brasazo.customer.adapter.MsgTestFagmnetAdapter;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;

import org.brasazo.ones.base.fragment.BaseFragment;

public class MsgTestFragment extends BaseFragment {

    private MsgTestFagmnetAdapter adapter;
    private ViewPager mTestViewPager;
    private TabLayout mTestLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_msg_test;
    }

    @Override
    protected void initView() {
        super.initView();
        mTestLayout = (TabLayout) findViewById(R.id.fragment_msg_tablayout);
        mTestViewPager = (ViewPager) findViewById(R.id.msg_FindFragment_pager);
        getTabData();
    }

    /**
     * Both lists must keep the same order: position 0 pairs the unfinished fragment with its
     * title, and position 1 the finished one.
     */
    public void getTabData() {
        Fragment unFinishFragment = new MsgTestUnFinishFragment();
        Fragment finishFragment = new MsgTestFinishFragment();

        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(unFinishFragment);
        fragmentList.add(finishFragment);
        ArrayList<String> titleList = new ArrayList<>();
        titleList.add("未完成");
        titleList.add("已完成");


        mTestLayout.setTabMode(TabLayout.MODE_FIXED);
        for (String title : titleList) {
            mTestLayout.addTab(mTestLayout.newTab().setText(title));
        }
        // The child fragment manager is used because the pages live inside this fragment.
        adapter = new MsgTestFagmnetAdapter(getChildFragmentManager(), fragmentList, titleList);
        mTestViewPager.setAdapter(adapter);
        // setupWithViewPager clears the existing tabs and refills them from the pager's adapter,
        // so the adapter must be set on the pager first.
        mTestLayout.setupWithViewPager(mTestViewPager);
    }
}
