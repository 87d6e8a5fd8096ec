/*
 * Supplies a ViewPager with fragments and tab titles from two parallel lists, where the same index
 * in each list describes the same page. The page count comes only from the fragment list, so the
 * title list must be at least as long or getPageTitle throws for the missing positions.
 */
package cn.brasazo.customer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 学习/收藏/下载页的标签页适配器，标题与页面一一对应。
 */
public class LearningViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept as the caller's list, not a copy, and indexed directly by pager position.
     */
    private List<Fragment> listFragment;
    private List<String> listTitle;

    public LearningViewPagerAdapter(FragmentManager fm, List<Fragment> listFragment, List<String> listTitle) {
        super(fm);
        this.listFragment = listFragment;
        this.listTitle = listTitle;
    }

    @Override
    public Fragment getItem(int position) {
        return listFragment.get(position);
    }

    @Override
    public int getCount() {
        return listFragment.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return listTitle.get(position);
    }
}
