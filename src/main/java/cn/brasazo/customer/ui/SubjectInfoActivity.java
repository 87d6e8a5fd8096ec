/*
 * Shows one subject as three tabs over a ViewPager: introduction, courses and comments, each
 * fragment built from the courseTypeId intent extra. onCreate reads the extras, then getTabData
 * builds the fragments and titles, binds them through MsgTestFagmnetAdapter and links the
 * TabLayout to the pager. When the "check" extra is true, the pager opens on the tab given by the
 * "type" extra instead of the first.
 */
package cn.brasazo.customer.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.brasazo.customer.adapter.MsgTestFagmnetAdapter;
import cn.brasazo.customer.fragment.SubCoursesFragment;
import cn.brasazo.customer.fragment.SubEvaluateFragment;
import cn.brasazo.customer.fragment.SubInfomationFragment;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;

import org.brasazo.ones.base.activity.NoActionBarActivity;

public class SubjectInfoActivity extends NoActionBarActivity {

    private TabLayout mSubjectTablayout;
    private ViewPager mSbViewpager;
    private long courseTypeId;
    private MsgTestFagmnetAdapter fbAdapter;
    private ImageView mBackImage;
    private int type;

    /**
     * Set from the intent; when true, type is used as a tab position: 0 introduction, 1 courses, 2
     * comments.
     */
    public boolean check = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.acitivity_subject_info);
        mSubjectTablayout = (TabLayout) findViewById( R.id.subject_tablayout );
        mSbViewpager = (ViewPager) findViewById( R.id.vp_FindFragment_pager );
        mBackImage = (ImageView) findViewById( R.id.back_image );
        mBackImage.setOnClickListener( this );

        // Missing extras fall back to 0, 0 and false, so by default the first tab opens with
        // courseTypeId 0.
        courseTypeId = getIntent().getLongExtra( "courseTypeId", 0 );
        type = getIntent().getIntExtra( "type", 0 );
        check = getIntent().getBooleanExtra( "check", false );
        getTabData();
    }

    public void getTabData() {

        ArrayList<Fragment> fragments = new ArrayList<>(  );
        SubInfomationFragment infomationFragment = SubInfomationFragment.newInstance( courseTypeId );
        SubCoursesFragment coursesFragment = SubCoursesFragment.newInstance( courseTypeId );
        SubEvaluateFragment evaluteFragment = SubEvaluateFragment.newInstance( courseTypeId );
        fragments.add( infomationFragment );
        fragments.add( coursesFragment );
        fragments.add( evaluteFragment );

        ArrayList<String> titles = new ArrayList<>(  );
        titles.add( "介绍" );
        titles.add( "课程" );
        titles.add( "评论" );

        mSubjectTablayout.setTabMode( TabLayout.MODE_FIXED );
        // setupWithViewPager below removes these tabs and rebuilds them from the adapter, which
        // receives the same titles list.
        mSubjectTablayout.addTab( mSubjectTablayout.newTab().setText( titles.get( 0 ) ) );
        mSubjectTablayout.addTab( mSubjectTablayout.newTab().setText( titles.get( 1 ) ) );
        mSubjectTablayout.addTab( mSubjectTablayout.newTab().setText( titles.get( 2 ) ) );
        //viewPager关联adapter
        fbAdapter = new MsgTestFagmnetAdapter( getSupportFragmentManager(), fragments, titles );
        mSbViewpager.setAdapter( fbAdapter );
        mSubjectTablayout.setupWithViewPager( mSbViewpager );
        if (check) {
            // The tab is selected only after the adapter is set, because setCurrentItem needs the
            // pages to exist.
            mSbViewpager.setCurrentItem(type);
            refreshFragment(type);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick( v );
        if (v == mBackImage) {
            finish();
        }
    }
    /**
     * Asks the adapter for the fragment at currentPos without using the result, then calls
     * notifyDataSetChanged so the pager queries its pages again.
     */
    public void refreshFragment(int currentPos) {
        fbAdapter.getItem(currentPos);
        fbAdapter.notifyDataSetChanged();
    }
}
