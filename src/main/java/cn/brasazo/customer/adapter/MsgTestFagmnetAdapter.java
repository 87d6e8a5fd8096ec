/*
 * Pages through a fixed list of fragments with titles, and counts pages by the title list.
 */
package cn.brasazo.customer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MsgTestFagmnetAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> listfragment;
    private ArrayList<String> listTitle;

    public MsgTestFagmnetAdapter(FragmentManager fm, ArrayList<Fragment> listfragment, ArrayList<String> listTitle) {
        super(fm);
        this.listfragment = listfragment;
        this.listTitle = listTitle;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null only when the fragment list is empty; otherwise listfragment needs an entry
        // for every title index, or this throws.
        return listfragment.size() > 0 ? listfragment.get(position) : null;
    }

    @Override
    public int getCount() {
        return listTitle.size() > 0 ? listTitle.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // For positions in range, position % size equals position, for example 2 % 3 = 2.
        return listTitle.get(position % listTitle.size());
    }
}
