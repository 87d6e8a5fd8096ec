/*
 * Base fragment that inflates the layout from getLayoutId in onCreateView, caches the host
 * activity and shared helpers, then calls initView so subclasses can bind views. Requests sent
 * through addHttpPostRequest show a loading dialog that the ResponseResult callback hides 300 ms
 * later.
 */
package org.brasazo.ones.base.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.brasazo.customer.utils.ImageUtils;

import java.util.Map;

import org.brasazo.ones.base.activity.BaseActivity;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.network.HttpRequestTask;
import org.brasazo.ones.base.network.OnRequestListener;
import org.brasazo.ones.base.utils.GlideUtils;
import org.brasazo.ones.base.widgets.LoadingDialog;

/**
 * Fragment 基类：填充 getLayoutId() 的布局，再调用 initView()；请求经宿主界面发出，带加载框。
 */
public class BaseFragment extends Fragment implements OnRequestListener {

    private View rootView;
    public BaseActivity mContext;
    public HttpRequestTask mRequestTask;
    public GlideUtils mGlideUtils;
    private LoadingDialog loadingDialog;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, which is where the
     * delayed dismiss runs.
     */
    private Handler mHandler = new Handler();

    protected int getLayoutId() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host activity must be a BaseActivity, or this cast throws ClassCastException.
        mContext = (BaseActivity) getActivity();
        mRequestTask = HttpRequestTask.getInstance(getActivity());
        mGlideUtils = GlideUtils.getInstance();
        loadingDialog = LoadingDialog.getInstance(getActivity());
        rootView = inflater.inflate(getLayoutId(), container, false);
        // initView runs after rootView is set, so findViewById works there; before onCreateView
        // there is no view to search.
        initView();
        return rootView;
    }

    protected void initView() {
    }

    public <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    public BaseActivity getBaseActivity() {
        return mContext;
    }

    public String getImgUrl(String url) {
        return ImageUtils.getImgUrl(url);
    }

    public void addHttpPostRequest(int requestCode, String url, Map<String, String> map, OnRequestListener onRequestListener) {
        mRequestTask.addHttpPostRequest(requestCode, url, map, onRequestListener);
        loadingDialog.show();
    }

    @Override
    public void onRequestFinished(int requestCode, boolean isSuccess, String result) {
    }

    @Override
    public void onRequestFinished(int requestCode, ResponseResult result) {
        // Subclasses overriding this need to call super or the dialog stays up; the three-argument
        // overload does not dismiss it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
            }
        }, 300);
    }
}
