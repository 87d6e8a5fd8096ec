/*
 * Builds the personal-center screen: a header with the user's avatar, nickname, study count and
 * points, plus menu rows that each open another screen. initView finds the views, sets each row's
 * text and icon, and routes every click to onClick. onResume fills the header from the user info
 * AppContext holds. onHiddenChanged calls onResume when the fragment is shown again, so the header
 * is refreshed on both resume and show.
 */
package cn.brasazo.customer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.UserInfo;
import cn.brasazo.customer.ui.DownloadActivity;
import cn.brasazo.customer.ui.LearningActivity;
import cn.brasazo.customer.ui.MessageActivity;
import cn.brasazo.customer.ui.MyCurriculumActivity;
import cn.brasazo.customer.ui.PersonInfoActivity;
import cn.brasazo.customer.ui.SettingActivity;
import cn.brasazo.customer.ui.SignInEveryDayActivity;
import cn.brasazo.customer.widgets.TextImgLayout;

import com.garvodor.ZhongYiTrain.R;

import org.brasazo.ones.base.fragment.BaseFragment;

public class MyFragment extends BaseFragment implements View.OnClickListener {

    private ImageView setting;
    private ImageView message;
    private TextImgLayout personInfo,post, collect, curriculum;
    private LinearLayout learningLayout;
    private LinearLayout jifenLayout;
    private TextImgLayout myDownload;
    private ImageView persionIcon;
    private TextView persionName, learningText, jifenText;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is filled on each resume, so it shows the user info AppContext holds at that
        // moment.
        initData();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing or hiding a fragment does not resume it, so being shown again is handled as a
        // resume to refresh the header.
        if (!hidden) {
            onResume();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initView() {
        super.initView();
        initViews();
        initListener();
    }

    private void initViews() {
        setting = (ImageView) findViewById(R.id.my_setting);
        message = (ImageView) findViewById(R.id.my_message);

        persionIcon = (ImageView) findViewById(R.id.persionIcon);
        persionName = (TextView) findViewById(R.id.persionName);
        personInfo = (TextImgLayout) findViewById(R.id.persionInfo_layout);
        post = (TextImgLayout) findViewById(R.id.my_post_layout);
        collect =  (TextImgLayout)findViewById(R.id.my_collect_layout);
        curriculum = (TextImgLayout)findViewById(R.id.my_curriculum_layout);
        myDownload = (TextImgLayout)findViewById(R.id.my_post_download);

        learningLayout = (LinearLayout) findViewById(R.id.learning_layout);
        jifenLayout = (LinearLayout) findViewById(R.id.jifen_layout);

        learningText =  (TextView)findViewById(R.id.learning_text);
        jifenText = (TextView) findViewById(R.id.jifen_text);

        // Each menu row gets its label from string resources and a left icon drawable.
        personInfo.setText(getResources().getString(R.string.personInfo));
        personInfo.setLeftIcon(R.drawable.personal_information);
        post.setText(getResources().getString( R.string.my_post));
        post.setLeftIcon(R.drawable.my_post);
        collect.setText(getResources().getString(R.string.my_collect));
        collect.setLeftIcon(R.drawable.my_favorites);
        curriculum.setText(getResources().getString(R.string.my_curriculum));
        curriculum.setLeftIcon(R.drawable.course_discussion);

        myDownload.setText(getString(R.string.my_download));
        myDownload.setLeftIcon(R.drawable.my_download);
    }


    private void initListener() {
        setting.setOnClickListener(this);
        personInfo.setOnClickListener(this);
        learningLayout.setOnClickListener(this);
        jifenLayout.setOnClickListener(this);
        post.setOnClickListener(this);
        collect.setOnClickListener(this);
        curriculum.setOnClickListener(this);
        message.setOnClickListener(this);
        myDownload.setOnClickListener(this);
    }

    private void initData() {
        UserInfo mUserInfo = AppContext.getInstance().getUserInfo();
        // With no user info, the header keeps whatever it showed before.
        if (mUserInfo!=null) {
            // The avatar is loaded through mGlideUtils from the URL that getImgUrl returns for the
            // stored head image, with head_default passed as the drawable.
            mGlideUtils.loadImage(getImgUrl(mUserInfo.getHeadImgUrl()), mContext, persionIcon,0.1f, R.drawable.head_default);
            // A null or empty nickname shows as blank text.
            persionName.setText(TextUtils.isEmpty(mUserInfo.getNickname())? "" : mUserInfo.getNickname());
            // The counts are turned into strings because setText given a bare int reads it as a
            // resource id.
            learningText.setText(String.valueOf(mUserInfo.getStudyCourseCount()));
            jifenText.setText(String.valueOf(mUserInfo.getMembershipPoint()));
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is filled by the matching case and started after the switch.
        Intent intent =new Intent();
        switch (v.getId()) {
            case R.id.my_setting:
                intent.setClass(getActivity(),SettingActivity.class);
                break;
            case R.id.learning_layout:
                // LearningActivity serves three rows, told apart by the "formWhere" extra: "0" for
                // learning, "1" for posts and "2" for favorites.
                intent.putExtra("formWhere","0");
                intent.setClass(getActivity(),LearningActivity.class);
                break;
            case R.id.jifen_layout:
                intent.setClass(getActivity(),SignInEveryDayActivity.class);
                break;
            case R.id.persionInfo_layout:
                intent.setClass(getActivity(), PersonInfoActivity.class);
                break;
            case R.id.my_post_layout:
                intent.putExtra("formWhere","1");
                intent.setClass(getActivity(), LearningActivity.class);
                break;
            case R.id.my_collect_layout:
                intent.putExtra("formWhere","2");
                intent.setClass(getActivity(), LearningActivity.class);
                break;
            case R.id.my_curriculum_layout:
                intent.setClass(getActivity(), MyCurriculumActivity.class);

                break;
            case R.id.my_message:
                intent.setClass(getActivity(),MessageActivity.class);
                break;
            case R.id.my_post_download:
                intent.setClass(getActivity(), DownloadActivity.class);
            default:
                break;
        }
        startActivity(intent);
    }

}
