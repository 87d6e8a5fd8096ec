/*
 * Hosts a two-tab pager for downloads, with DownloadingFragment first and DownloadFinishFragment
 * second, each titled from string resources. The fragment and title lists are kept in matching
 * order and handed to LearningViewPagerAdapter, and setupWithViewPager then links the TabLayout to
 * the pager.
 */
package cn.brasazo.customer.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.brasazo.customer.adapter.LearningViewPagerAdapter;
import cn.brasazo.customer.fragment.DownloadFinishFragment;
import cn.brasazo.customer.fragment.DownloadingFragment;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;

import org.brasazo.ones.base.activity.ActionBarActivity;

public class DownloadActivity extends ActionBarActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ArrayList<Fragment> list_fragment;
    private ArrayList<String> list_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_download);
        setActionBarTitle(R.string.my_download);
        initViews();
    }

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tab_fragment_title);
        viewPager = (ViewPager) findViewById(R.id.vp_fragment_pager);
        // Fixed mode makes the two tabs share the bar's width instead of scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        list_fragment = new ArrayList<>();
        list_title = new ArrayList<>();
        list_fragment.clear();
        list_title.clear();

        // The fragments are added in the same order as their titles, so index 0 pairs with
        // "downloading" and index 1 with "finished".
        DownloadingFragment downloadingFragment = new DownloadingFragment();
        DownloadFinishFragment downloadFinishFragment = new DownloadFinishFragment();
        list_fragment.add(downloadingFragment);
        list_fragment.add(downloadFinishFragment);
        list_title.add(getResources().getString(R.string.downloading));
        list_title.add(getResources().getString(R.string.download_finish));
        tabLayout.addTab(tabLayout.newTab().setText(list_title.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(list_title.get(1)));
        LearningViewPagerAdapter adapter = new LearningViewPagerAdapter(getSupportFragmentManager(), list_fragment, list_title);
        viewPager.setAdapter(adapter);
        // setupWithViewPager removes the tabs added by hand and rebuilds them from the adapter,
        // keeping tab selection and page in step.
        tabLayout.setupWithViewPager(viewPager);
    }
}
