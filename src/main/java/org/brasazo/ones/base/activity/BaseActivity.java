/*
 * Provides the shared screen shell: a layout with an action bar container above a content frame,
 * into which subclasses place their own layout through setActionBarContentView. The action bar
 * setters empty the container, update the one ActionBarView, and add it back. findViewById is
 * narrowed to the content frame. Network calls go through the HttpRequestTask instance while a
 * loading dialog shows, and a finish callback dismisses it 300 ms later. Each instance registers
 * with AppContext on create and leaves on destroy, and the push SDK is set up again on every
 * resume.
 */
package org.brasazo.ones.base.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.utils.ImageUtils;

import com.igexin.sdk.PushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.garvodor.ZhongYiTrain.R;
import com.garvodor.ZhongYiTrain.service.PushIntentService;
import com.garvodor.ZhongYiTrain.service.PushService;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.Map;

import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.listener.OnActionBarChangeListener;
import org.brasazo.ones.base.network.HttpRequestTask;
import org.brasazo.ones.base.network.OnRequestListener;
import org.brasazo.ones.base.utils.GlideUtils;
import org.brasazo.ones.base.utils.PermissionManager;
import org.brasazo.ones.base.widgets.ActionBarView;
import org.brasazo.ones.base.widgets.LoadingDialog;

public class BaseActivity extends AutoLayoutActivity implements
		View.OnClickListener, OnRequestListener, OnActionBarChangeListener {

	/**
	 * The single action bar view reused by every setter. setActionBarView can swap it out of the
	 * container for another view.
	 */
	private ActionBarView actionBarView;
	/**
	 * Created along with the activity on the main thread, so its delayed tasks run where the
	 * dialog may be touched.
	 */
	private Handler mHandler = new Handler();
	private LinearLayout actionBarLayout;
	private FrameLayout contentLayout;
	private ActionBar.LayoutParams layoutParams;

	public AppContext mContext;
	public GlideUtils mGlideUtils;
	public HttpRequestTask mRequestTask;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base layout must be set first, since the container and frame lookups below read from
		// it.
		setContentView(R.layout.wh_activity_base);
		PermissionManager.instance().chechPermissionFor23(this);
		AppContext.getInstance().addActivity(this);
		mContext = AppContext.getInstance();
		// Uses super.findViewById because this class's own override searches contentLayout, which
		// is still null at this point and would yield null.
		actionBarLayout = (LinearLayout) super
				.findViewById(R.id.layout_actionbar);
		contentLayout = (FrameLayout) super
				.findViewById(R.id.layout_content_view);
		actionBarView = new ActionBarView(this);
		actionBarView.setActionBarChangeListener(this);
		// The action bar view starts out inside the container, so it shows by default.
		actionBarLayout.addView(actionBarView);
		mGlideUtils = GlideUtils.getInstance();
		mRequestTask = HttpRequestTask.getInstance(this);
		loadingDialog = LoadingDialog.getInstance(this);
	}

	/**
	 * The remove-and-re-add step repeats in each setter below, and it puts the ActionBarView back
	 * even if setActionBarView had put another view in its place. Visibility is not touched, so a
	 * container hidden by setActionBarView(null) stays hidden.
	 */
	public void setActionBarTitle(String title) {
		if (actionBarLayout != null) {
			actionBarLayout.removeAllViews();
			actionBarView.setActionBarTitle(title);
			actionBarLayout.addView(actionBarView);
		}
	}

	public void setActionBarTitle(int rId) {
		if (actionBarLayout != null) {
			actionBarLayout.removeAllViews();
			actionBarView.setActionBarTitle(getString(rId));
			actionBarLayout.addView(actionBarView);
		}
	}

	public void setActionBarType(int type) {
		if (actionBarLayout != null) {
			actionBarLayout.removeAllViews();
			actionBarView.setActionBarType(type);
			actionBarLayout.addView(actionBarView);
		}
	}

	/**
	 * 设置标题栏样式
	 * 
	 * @param style
	 *            样式
	 */
	public void setActionBarStyle(int style) {
		if (actionBarView != null) {
			actionBarView.setActionBarStyle(style);
		}
	}

	/**
	 * A non-null view replaces the whole action bar. Null empties the container and hides it with
	 * GONE, so it takes no space.
	 */
	public void setActionBarView(View view) {
		if (actionBarLayout != null) {
			if (view != null) {
				actionBarLayout.removeAllViews();
				actionBarLayout.addView(view);
			} else {
				actionBarLayout.removeAllViews();
				actionBarLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置 右按钮显示。传入要显示的字符串ID
	 * 
	 * @param sId
	 *            字符串ID
	 */
	public void setActionBarRightBtnText(int sId) {
		// If actionBarView were null the container would be emptied and hidden instead. After
		// onCreate that branch is not taken, since the view is created there.
		if (actionBarLayout != null) {
			if (actionBarView != null) {
				actionBarLayout.removeAllViews();
				actionBarView.setRightButton(getString(sId));
				actionBarLayout.addView(actionBarView);
			} else {
				actionBarLayout.removeAllViews();
				actionBarLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置 右按钮显示。传入要显示的字符串
	 * 
	 * @param title
	 *            字符串
	 */
	public void setActionBarRightBtnText(String title) {
		if (actionBarLayout != null) {
			if (actionBarView != null) {
				actionBarLayout.removeAllViews();
				actionBarView.setRightButton(title);
				actionBarLayout.addView(actionBarView);
			} else {
				actionBarLayout.removeAllViews();
				actionBarLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置右边按钮的颜色
	 * 
	 * @param sId
	 */
	public void setActionBarRightBtnColor(int sId) {
		if (actionBarLayout != null) {
			if (actionBarView != null) {
				actionBarLayout.removeAllViews();
				actionBarView.setRightButtonColor(sId);
				actionBarLayout.addView(actionBarView);
			} else {
				actionBarLayout.removeAllViews();
				actionBarLayout.setVisibility(View.GONE);
			}
		}
	}

	public void setActionBarRightBtnTextSize(float size) {
		if (actionBarLayout != null) {
			if (actionBarView != null) {
				actionBarLayout.removeAllViews();
				actionBarView.setRightButtonTextSize(size);
				actionBarLayout.addView(actionBarView);
			} else {
				actionBarLayout.removeAllViews();
				actionBarLayout.setVisibility(View.GONE);
			}
		}
	}

	public ActionBarView getBaseActionBar() {
		return actionBarView;
	}

	/**
	 * A null view is ignored, which leaves the current content in place.
	 */
	public void setActionBarContentView(View view) {
		if (view == null) {
			return;
		}
		if (contentLayout != null) {
			contentLayout.removeAllViews();
			contentLayout.addView(view);
		}
	}

	public void setActionBarContentView(int layoutId) {
		// Only negative ids are rejected; any other id goes on to the inflater.
		if (layoutId < 0) {
			return;
		}
		if (contentLayout != null) {
			contentLayout.removeAllViews();
			// Inflating with no parent drops the root's XML layout params, so MATCH_PARENT params
			// are set here to make the view fill the frame.
			View view = getLayoutInflater().inflate(layoutId, null);
			FrameLayout.LayoutParams innerParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(innerParams);
			view.setVisibility(View.VISIBLE);
			contentLayout.addView(view);
		}
	}

	/**
	 * Looks up ids only within the content frame, so views inside the action bar container cannot
	 * be found through this method. If contentLayout is not yet set, the exception is reported and
	 * null is returned. The cast to T happens at the caller, outside this try.
	 */
	@Override
	public <T extends View> T findViewById(int id) {
		T view = null;
		try {
			view = contentLayout.findViewById(id);
		} catch (Exception e) {
			CrashReport.postCatchedException(e);
		}
		return view;
	}

	public void addHttpPostRequest(int requestCode, String url,
			Map<String, String> map, OnRequestListener onRequestListener) {
		// The request is queued before the dialog shows. If showing fails, the failure is reported
		// and the request still stands.
		mRequestTask.addHttpPostRequest(requestCode, url, map,
				onRequestListener);
		try {
			if (loadingDialog != null) {
				loadingDialog.show();
			}
		} catch (Exception e) {
			CrashReport.postCatchedException(e);
		}
	}

	public void addHttpGetRequest(int requestCode, String url, String param,
			OnRequestListener onRequestListener) {
		mRequestTask.addHttpGetRequest(requestCode, url, param,
				onRequestListener);
		try {
			if (loadingDialog != null) {
				loadingDialog.show();
			}
		} catch (Exception e) {
			CrashReport.postCatchedException(e);
		}
	}

	public void addHttpGetRequest(int requestCode, String url,
			Map<String, String> map, OnRequestListener onRequestListener) {
		mRequestTask.addHttpGetRequest(requestCode, url, map,
				onRequestListener);
		try {
			if (loadingDialog != null) {
				loadingDialog.show();
			}
		} catch (Exception e) {
			CrashReport.postCatchedException(e);
		}
	}

	/**
	 * Subclasses that override the finish callbacks need to call super, or the loading dialog is
	 * never dismissed. The dismiss waits 300 ms on the main-thread handler, and if posting throws,
	 * the dialog is dismissed at once.
	 */
	@Override
	public void onRequestFinished(int requestCode, ResponseResult result) {
		try {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
				}
			}, 300);
		} catch (Exception e) {
			CrashReport.postCatchedException(e);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * Same 300 ms delayed dismiss for the raw JSON callback. Here a failed post is only reported,
	 * and the dialog is not dismissed.
	 */
	@Override
	public void onRequestFinished(int requestCode, boolean result,
			String responseJson) {
		try {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
				}
			}, 300);
		} catch (Exception e) {
			CrashReport.postCatchedException(e);
		}
	}

	public void onClick(View view) {
	}

	public void onRightBtnClick(View view) {
	}

	/**
	 * The view must be attached to a window, since its window token names the window whose
	 * keyboard is hidden.
	 */
	public void hideKeyBoard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void showKeyBoard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(view, 0);
	}

	/**
	 * Called by ActionBarView through the listener set in onCreate. These callbacks toggle the
	 * container, not the view itself.
	 */
	@Override
	public void onShow(ActionBarView actionBar) {
		if (actionBarLayout != null) {
			actionBarLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onHide(ActionBarView actionBar) {
		if (actionBarLayout != null) {
			actionBarLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Finishes the activity the action bar hands back, which need not be this one. A null activity
	 * is ignored.
	 */
	@Override
	public void onBack(Activity activity) {
		if (activity != null) {
			activity.finish();
		}
	}

	public String getImgUrl(String url) {
		return ImageUtils.getImgUrl(url);
	}

	/**
	 * Pairs with addActivity in onCreate, so AppContext drops the finished screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppContext.getInstance().removeActivity(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only PermissionManager's request code with at least one permission moves it on. It
		// receives only the first permission name.
		if (permissions.length > 0 && requestCode == PermissionManager.PERMISSION_REQUEST_CODE) {
			PermissionManager.instance().chechNextPermission(this,
					permissions[0]);
		}
	}

	/**
	 * Runs on every resume, so the push SDK is set up and PushIntentService is registered again
	 * each time a screen returns to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		PushManager.getInstance().initialize(this.getApplicationContext(),
				PushService.class);
		PushManager.getInstance().registerPushIntentService(
				this.getApplicationContext(), PushIntentService.class);
	}
}
