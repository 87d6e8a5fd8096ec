/*
 * Shows a daily sign-in screen: a list header with the week's sign-in strip, the day count and the
 * point totals, above a paged list of point records. Three POST requests go out through
 * addHttpPostRequest, and every answer comes back through onRequestFinished, which branches on the
 * request code. signInfoList feeds initData and the SignInView, and integralList is shared with
 * IntegralAdapter. The index field is the page cursor: pull-to-refresh resets it to 0, load-more
 * increments it, and a failed page request steps it back.
 */
package cn.brasazo.customer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.brasazo.customer.adapter.IntegralAdapter;
import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.bean.Integral;
import cn.brasazo.customer.bean.SignInfo;
import cn.brasazo.customer.utils.HttpUrlUtils;
import cn.brasazo.customer.utils.RefreshLayoutUtils;
import cn.brasazo.customer.widgets.SignInView;

import com.garvodor.ZhongYiTrain.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.utils.ToastUtils;

/**
 * Implementing BGARefreshLayoutDelegate lets the refresh layout call back into this activity for
 * pull-down and load-more.
 */
public class SignInEveryDayActivity extends ActionBarActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private TextView tvSignInDays;
    private TextView tvTodayPoint;
    private TextView tvTotalPoint;
    private SignInView mSignInView;
    private Button btnSignInNow;
    private BGARefreshLayout mBGARefreshLayout;
    private ListView creditsListView;
    private IntegralAdapter mIntegralAdapter;

    /**
     * Holds the week entries from the last successful SIGN_OF_WEEK_INT response that had a list;
     * it is cleared and refilled, never replaced, and initData reads it.
     */
    private List<SignInfo> signInfoList;
    /**
     * The same list instance is handed to IntegralAdapter, so pages are added to it in place and
     * the adapter is then notified; assigning a new list would leave the adapter showing the old
     * one.
     */
    private List<Integral> integralList;
    /**
     * index is the page number sent with each record request, starting at 0. pageSize 2 is both
     * the requested page size and the threshold that marks a short, last page.
     */
    private int index = 0, pageSize = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_sgin_every_day);
        setActionBarTitle("签到");
        // Created before any request is sent, so a week response arriving at any time has a list
        // to fill.
        signInfoList = new ArrayList<>();
        initViews();
        // Signing in is requested as soon as the screen opens. A successful SIGN_SIGNRECORD_INT
        // response fetches the week data again, so today's mark shows after the first
        // SIGN_OF_WEEK_INT response.
        signIn();
        getSignOfWeekData();
        getIntegralData();
    }

    private void initViews() {
        // The header is inflated without a parent and only attached to the ListView later, so its
        // views must be looked up on headerView rather than through the activity's findViewById.
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_sgin_every_day_header, null);
        AutoUtils.auto(headerView);
        tvSignInDays = (TextView) headerView.findViewById(R.id.tv_sign_in_total_day);
        tvTodayPoint = (TextView) headerView.findViewById(R.id.tv_credits_today);
        tvTotalPoint = (TextView) headerView.findViewById(R.id.tv_credits_total);
        mSignInView = (SignInView) headerView.findViewById(R.id.sign_in_view);
        btnSignInNow = (Button) headerView.findViewById(R.id.btn_sign_in_now);
        // The activity itself is the button's listener, so taps arrive in onClick and match the
        // btn_sign_in_now case.
        btnSignInNow.setOnClickListener(this);

        mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.mBGARefreshLayout1);
        RefreshLayoutUtils.getInstance().init(this, mBGARefreshLayout, true);
        mBGARefreshLayout.setDelegate(this);
        creditsListView = (ListView) findViewById(R.id.lv_credits);
        integralList = new ArrayList<>();
        // addHeaderView is called before setAdapter because older Android versions reject a header
        // added after an adapter is set.
        creditsListView.addHeaderView(headerView);
        mIntegralAdapter = new IntegralAdapter(this, integralList, R.layout.item_integral);
        creditsListView.setAdapter(mIntegralAdapter);
    }

    /**
     * Every entry's day name becomes a strip label, and the positions of signed entries are
     * collected. maxSignInDays ends as the index of the last signed entry, not a count: signed
     * flags [true, false, true, false] give positions [0, 2] and maxSignInDays 2. With no signed
     * entry it stays 0, the same value as when only the first day is signed.
     */
    private void initData() {
        List<String> flagArrays = new ArrayList<>();
        List<Integer> signPositions = new ArrayList<>();
        int maxSignInDays = 0;
        for (int i = 0; i < signInfoList.size(); i++) {
            SignInfo s = signInfoList.get(i);
            flagArrays.add(s.getDayName());
            if (s.isIsSign()) {
                signPositions.add(i);
                maxSignInDays = i;
            }
        }
        mSignInView.setSignInData(flagArrays);
        mSignInView.setSignInEvent(maxSignInDays, signPositions);
    }

    //签到的时间表
    private void getSignOfWeekData() {
        HashMap<String, String> params = new HashMap<String, String>();
        // rootKey is the bean's simple class name, the same kind of key ParseData.parseJson takes
        // in ThreadLoginActivity; the SIGN_OF_WEEK_INT branch expects SignInfo objects back.
        params.put("rootKey", SignInfo.class.getSimpleName());
        addHttpPostRequest(HttpUrlUtils.SIGN_OF_WEEK_INT, HttpUrlUtils.SIGN_OF_WEEK_URL, params, SignInEveryDayActivity.this);

    }

    //积分记录
    private void getIntegralData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("rootKey", Integral.class.getSimpleName());
        // index is read when the request is built, so callers must set it before calling; both
        // values are sent as strings.
        params.put("index", String.valueOf(index));
        params.put("pageSize", String.valueOf(pageSize));
        // The request codes SIGN_SIGNRECORD_INT, SIGN_OF_WEEK_INT and GET_INTEGRAL_INT are how
        // onRequestFinished tells the responses apart.
        addHttpPostRequest(HttpUrlUtils.GET_INTEGRAL_INT, HttpUrlUtils.GET_INTEGRAL_URL, params, SignInEveryDayActivity.this);

    }

    private void signIn() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Only the token is sent, and the SIGN_SIGNRECORD_INT branch checks only result.type, not
        // any parsed body.
        params.put("token", AppContext.getInstance().getToken());
        addHttpPostRequest(HttpUrlUtils.SIGN_SIGNRECORD_INT, HttpUrlUtils.SIGN_SIGNRECORD_URL, params, SignInEveryDayActivity.this);
    }

    /**
     * Both refresh animations are stopped before the null check, so a null result still ends the
     * spinners. Each request code is then handled on its own.
     */
    @Override
    public void onRequestFinished(int requestCode, ResponseResult result) {
        super.onRequestFinished(requestCode, result);
        mBGARefreshLayout.endRefreshing();
        mBGARefreshLayout.endLoadingMore();
        // A null result is ignored for every request code, with no toast.
        if (result == null) {
            return;
        }
        switch (requestCode) {
            case HttpUrlUtils.SIGN_SIGNRECORD_INT:
                if (result.type) {
                    // After a successful sign-in the week is fetched again, so the strip and the
                    // totals include today.
                    getSignOfWeekData();
                    ToastUtils.showToastLong("已成功签到！");
                } else {
                    ToastUtils.showToastShort("签到失败，请重新尝试！");
                }

                break;
            case HttpUrlUtils.SIGN_OF_WEEK_INT:
                if (result.type) {
                    // A null list keeps the previous strip, while the totals below update
                    // independently from bodyObject.
                    if (result.objectList != null) {
                        signInfoList.clear();
                        signInfoList.addAll(result.objectList);
                        initData();
                    }
                    // The instanceof test is false for null, so it alone rules out a missing body.
                    if (result.bodyObject != null && result.bodyObject instanceof SignInfo) {
                        SignInfo si = (SignInfo) result.bodyObject;
                        tvSignInDays.setText(si.getSignInDays() + "");
                        tvTodayPoint.setText(si.getTodayPoint() + "");
                        tvTotalPoint.setText(si.getTotalPoint() + "");
                    }

                } else {
                    ToastUtils.showToastShort(result.getMsg() + "");
                }

                break;
            case HttpUrlUtils.GET_INTEGRAL_INT:
                if (result.type) {


                    if (result.objectList != null) {
                        // Index 0 means a first page, either from onCreate or from
                        // pull-to-refresh, so the old records are dropped first; later pages are
                        // appended.
                        if (index == 0)
                            integralList.clear();

                        // The load-more footer is first set from pageInfo.hasNextPage, and a
                        // missing pageInfo shows it. A short page then hides it anyway: with
                        // pageSize 2, a page of 1 record hides the footer even when hasNextPage is
                        // true.
                        if (result.pageInfo != null && !result.pageInfo.hasNextPage)
                            mBGARefreshLayout.setIsShowLoadingMoreView(false);
                        else
                            mBGARefreshLayout.setIsShowLoadingMoreView(true);
                        if (result.objectList.size() < pageSize) {  // 最后一页
                            mBGARefreshLayout.setIsShowLoadingMoreView(false);
                        }
                        integralList.addAll(result.objectList);
                        mIntegralAdapter.notifyDataSetChanged();
                    } else {  // 最后一页
                        mBGARefreshLayout.setIsShowLoadingMoreView(false);
                    }
                } else {
                    ToastUtils.showToastShort(result.getMsg() + "");
                    // 加载更多失败时退回页码，下次仍请求这一页
                    if (index > 0) {
                        index--;
                    }
                }

                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_sign_in_now:
                signIn();
                break;
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Resetting index to 0 makes the records response clear the list. The week and the records
        // are reloaded, but the sign-in is not sent again.
        this.index = 0;
        getSignOfWeekData();
        getIntegralData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // index advances only when the layout is not already loading, so one gesture asks for one
        // page. Returning true puts the layout into that loading state.
        if (!bgaRefreshLayout.isLoadingMore()) {
            index++;
            getIntegralData();
            return true;
        }
        // false tells the layout not to enter the loading state, and index stays unchanged.
        return false;
    }

    /**
     * Sums the heights of every records row, each measured with measure(0, 0), and sets that total
     * as the ListView's height. Only IntegralAdapter's rows are counted, not the header. Each
     * getView call with a null convertView builds a fresh row view.
     */
    public void setHeight() {
        int totalHeight = 0;
        int count = mIntegralAdapter.getCount();  //获取到总个数
        for (int i = 0; i < count; i++) {   //逐个汇总
            View view = mIntegralAdapter.getView(i, null, creditsListView);
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();

        }
        ViewGroup.LayoutParams params = creditsListView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = totalHeight;
        //设置宽度和高度
        creditsListView.setLayoutParams(params);

    }

}
