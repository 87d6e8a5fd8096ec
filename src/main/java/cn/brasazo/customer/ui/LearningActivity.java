/*
 * Hosts a tabbed ViewPager whose fragments are chosen by the "formWhere" intent extra: "0" gives
 * two learning tabs, "1" four post tabs and "2" three collection tabs. The same value also chooses
 * the action bar title. Fragments and titles are built as parallel lists, handed to
 * LearningViewPagerAdapter, and the TabLayout is then bound to the pager.
 */
package cn.brasazo.customer.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import cn.brasazo.customer.adapter.LearningViewPagerAdapter;
import cn.brasazo.customer.fragment.MyCollectCourseFragment;
import cn.brasazo.customer.fragment.MyCollectPostFragment;
import cn.brasazo.customer.fragment.MyLaunchFragment;
import cn.brasazo.customer.fragment.MyLearningFragment;
import cn.brasazo.customer.fragment.MyPostFragment;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.List;

import org.brasazo.ones.base.activity.ActionBarActivity;

public class LearningActivity extends ActionBarActivity {

    /**
     * Expected to be "0", "1" or "2". Any other value, or none, sets no title here and builds a
     * pager with no pages.
     */
    private String formWhere;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Parallel lists: the title at position i labels the fragment at position i, so entries must
     * be added to both in the same order.
     */
    private List<Fragment> list_fragment;
    private List<String> list_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_learning);

        formWhere = getIntent().getStringExtra("formWhere");
        if (!TextUtils.isEmpty(formWhere)) {
            if (formWhere.equals("0")) {
                setActionBarTitle(getResources().getString(R.string.learning));
            } else if (formWhere.equals("1")) {
                setActionBarTitle(getResources().getString(R.string.my_post));
            } else if (formWhere.equals("2")){
                setActionBarTitle(getResources().getString(R.string.my_collect));//我的收藏
            }
        }

        initViews();
    }

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tab_learnFragment_title);
        viewPager = (ViewPager) findViewById(R.id.vp_learnFragment_pager);

        // Fixed mode spreads the two to four tabs evenly across the screen width.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);   //以占有屏幕宽度的方式显示

        list_fragment = new ArrayList<>();
        list_title = new ArrayList<>();
        list_fragment.clear();
        list_title.clear();

        // The constructor arguments tell apart pages of the same fragment class, for example
        // MyLearningFragment gets 0 or 1 and MyPostFragment gets "1", "2" or "3".
        if (!TextUtils.isEmpty(formWhere) && formWhere.equals("0")) {//我的学习

            list_fragment.add(new MyLearningFragment(0));
            list_fragment.add(new MyLearningFragment(1));

            list_title.add(getResources().getString(R.string.curriculum));
            list_title.add(getResources().getString(R.string.course));

            tabLayout.addTab(tabLayout.newTab().setText(list_title.get(0)));
            tabLayout.addTab(tabLayout.newTab().setText(list_title.get(1)));

        } else if (!TextUtils.isEmpty(formWhere) && formWhere.equals("1")) {//我的帖子

            list_fragment.add(new MyLaunchFragment("0"));
            list_fragment.add(new MyPostFragment("1"));
            list_fragment.add(new MyPostFragment("2"));
            list_fragment.add(new MyPostFragment("3"));

            list_title.add(getResources().getString(R.string.my_launch));
            list_title.add(getResources().getString(R.string.my_join));
            list_title.add(getResources().getString(R.string.replay_mine));
            list_title.add(getResources().getString(R.string.audit_failure));

            tabLayout.addTab(tabLayout.newTab().setText(list_title.get(0)));
            tabLayout.addTab(tabLayout.newTab().setText(list_title.get(1)));
            tabLayout.addTab(tabLayout.newTab().setText(list_title.get(2)));
            tabLayout.addTab(tabLayout.newTab().setText(list_title.get(3)));
        } else if (!TextUtils.isEmpty(formWhere) && formWhere.equals("2")) {//我的收藏

            list_fragment.add(new MyCollectCourseFragment(0));
            list_fragment.add(new MyCollectCourseFragment(1));
            list_fragment.add(new MyCollectPostFragment());

            list_title.add(getResources().getString(R.string.curriculum));
            list_title.add(getResources().getString(R.string.course));
            list_title.add(getResources().getString(R.string.my_post_text));

            tabLayout.addTab(tabLayout.newTab().setText(list_title.get(0)));
            tabLayout.addTab(tabLayout.newTab().setText(list_title.get(1)));
            tabLayout.addTab(tabLayout.newTab().setText(list_title.get(2)));
        }

        // The adapter receives both lists, so the page count equals the number of fragments added
        // above.
        LearningViewPagerAdapter learningViewPagerAdapter = new LearningViewPagerAdapter(getSupportFragmentManager(), list_fragment, list_title);
        viewPager.setAdapter(learningViewPagerAdapter);

        // setupWithViewPager rebuilds the tabs from the adapter, replacing the ones added by hand
        // above.
        tabLayout.setupWithViewPager(viewPager);//将TabLayout和ViewPager关联起来
    }
}
