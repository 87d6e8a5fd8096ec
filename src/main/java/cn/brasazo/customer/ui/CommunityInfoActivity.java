/*
 * Shows one forum's posts in two tabs, not-finished and finished, each a CommnuityFragment for the
 * forum id from the intent. The title comes from the intent's name or, when only an id is given,
 * from a forum-list request matched by id in onRequestFinished. Tab changes go through
 * switchFragment, which hides the current fragment and adds or shows the target, while mContent
 * tracks the visible one. The right action-bar button opens InvitationEvaluaActivity for the same
 * forum.
 */
package cn.brasazo.customer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.BasePamas;
import cn.brasazo.customer.bean.CommunityModel;
import cn.brasazo.customer.fragment.CommnuityFragment;
import cn.brasazo.customer.utils.HttpUrlUtils;

import com.garvodor.ZhongYiTrain.R;

import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.dataBean.ResponseResult;

import java.util.HashMap;

public class CommunityInfoActivity extends ActionBarActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup mRadiogroupMsg;
    private RadioButton mRadioNofinish, mRadiofinish;
    private Fragment mContent;
    private CommnuityFragment mNotfinishFragment, mfinishFragment;
    /**
     * Stays 0 when the intent has no extras. In that case no title request is sent, and both
     * fragments get forum id 0.
     */
    private long forumId;
    private String nameTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_community_info);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            forumId = bundle.getLong(BasePamas.FORUMID);
            nameTitle = bundle.getString(BasePamas.FORUMIDNAME);
        }
        if (!TextUtils.isEmpty(nameTitle)) {
            setActionBarTitle(nameTitle);
        } else if (forumId > 0) {
            // 推送和消息页只带版块id，版块名称从版块列表中取
            HashMap<String, String> map = new HashMap<>();
            map.put("rootKey", CommunityModel.class.getSimpleName());
            map.put("token", AppContext.getInstance().getToken());
            map.put("name", "");
            map.put("index", "0");
            // Only one page of up to 1000 forums is fetched, so a forum outside it leaves the
            // title unset.
            map.put("pageSize", "1000");
            addHttpPostRequest(HttpUrlUtils.GET_FORUM_LIST_INT, HttpUrlUtils.GET_FORUM_LIST_URL, map, this);
        }
        setActionBarRightBtnText("发帖");
        mRadiogroupMsg = (RadioGroup) findViewById(R.id.radiogroup_find);
        mRadioNofinish = (RadioButton) findViewById(R.id.radio_unfinish);
        mRadiofinish = (RadioButton) findViewById(R.id.radio_finish);
        mRadiogroupMsg.setOnCheckedChangeListener(this);
        // The first tab is added at once and recorded as mContent, so switchFragment always has a
        // current fragment to hide. replace drops the tabs restored after a recreation (rotation),
        // at once, before they build their lists, so they do not stack under the new one.
        mNotfinishFragment = CommnuityFragment.newInstance(forumId, CommnuityFragment.NOT_FINISH);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.comm_frament, mNotfinishFragment)
                .commitNow();
        mContent = mNotfinishFragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        // Any other checked id is ignored.
        switch (checkedId) {
            case R.id.radio_unfinish:
                getNotFinishFragment();
                break;
            case R.id.radio_finish:
                getFinishFragment();
                break;
        }
    }

    private void getNotFinishFragment() {
        // The colors and backgrounds are swapped by hand so the checked tab looks selected.
        // getFinishFragment applies the mirror image.
        mRadioNofinish.setTextColor(getResources().getColor(R.color.color_white));
        mRadioNofinish.setBackgroundResource(R.drawable.circle_shape_test_bg);
        mRadiofinish.setTextColor(getResources().getColor(R.color.result_view));
        mRadiofinish.setBackgroundResource(R.drawable.circle_shape_exam_un_bg);
        switchFragment(mContent, mNotfinishFragment);
    }

    private void getFinishFragment() {
        mRadioNofinish.setTextColor(getResources().getColor(R.color.result_view));
        mRadiofinish.setTextColor(getResources().getColor(R.color.color_white));
        mRadioNofinish.setBackgroundResource(R.drawable.circle_shape_test_un_bg);
        mRadiofinish.setBackgroundResource(R.drawable.circle_shape_exam_bg);
        // The finished tab's fragment is created on its first selection and reused after that.
        if (mfinishFragment == null) {
            mfinishFragment = CommnuityFragment.newInstance(forumId, CommnuityFragment.FINISH);
        }
        switchFragment(mContent, mfinishFragment);
    }

    /**
     * from is always mContent as passed by the callers. For example, the first switch to finished
     * hides not-finished and adds finished; switching back hides finished and shows not-finished
     * again. Selecting the tab already shown does nothing.
     */
    public void switchFragment(Fragment from, Fragment to) {
        if (mContent != to) {
            // mContent is updated before the asynchronous commit, so a quick second switch
            // compares against the fragment just chosen.
            mContent = to;
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(from).add(R.id.comm_frament, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }

    }

    @Override
    public void onRequestFinished(int requestCode, ResponseResult result) {
        super.onRequestFinished(requestCode, result);
        if (requestCode == HttpUrlUtils.GET_FORUM_LIST_INT && result != null && result.code == 0 && result.objectList != null) {
            for (Object object : result.objectList) {
                // Each list element is cast to CommunityModel. getIdStr is compared numerically
                // with forumId, and if more than one model matches, the last one sets the title.
                CommunityModel model = (CommunityModel) object;
                if (model.getIdStr() == forumId) {
                    setActionBarTitle(model.getName());
                }
            }
        }
    }

    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
        Intent intent = new Intent(this, InvitationEvaluaActivity.class);
        // Passes forumId as a long under the same key this activity reads it with.
        intent.putExtra(BasePamas.FORUMID, forumId);
        startActivity(intent);
    }
}
