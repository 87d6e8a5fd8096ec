/*
 * Hosts a bar of ActionTabBar buttons, each tied to a Fragment, and shows one fragment at a time
 * in the main_fragment container. Its layout is inflated into the base content frame, which is why
 * later lookups through the narrowed findViewById succeed. selectFragment tracks the fragment on
 * screen. Every switch passes it, together with the target, to changeFragment, which hides and
 * shows by default or replaces when isRepleace is true, and then stores the target. Adding a tab
 * resets the selection to the first tab.
 */
package org.brasazo.ones.base.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.garvodor.ZhongYiTrain.R;

import org.brasazo.ones.base.listener.OnTabBarCheckedChangeListener;
import org.brasazo.ones.base.utils.Util;
import org.brasazo.ones.base.widgets.ActionBarView;
import org.brasazo.ones.base.widgets.ActionTabBar;

public class TabHostActivity extends BaseActivity implements
		OnTabBarCheckedChangeListener {

	/**
	 * The fragment currently shown. It is read as the current side of every switch and overwritten
	 * after each commit.
	 */
	private Fragment selectFragment;
	private FragmentManager manager;
	private RadioGroup tabBarGroup;
	private FrameLayout mFragment;
	/**
	 * fragment切换方式：
	 * false：hide/show
	 * true：replace
	 */
	private boolean isRepleace = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initViews, whose findViewById calls search the content frame that this
		// layout fills.
		setActionBarContentView(R.layout.wh_activity_tab_host);
		manager = getSupportFragmentManager();
		setActionBarType(ActionBarView.ACTIONBAR_EMPTY);
		initViews();
	}

	private void initViews() {
		tabBarGroup = (RadioGroup) findViewById(R.id.rg_tabbar);
		mFragment = (FrameLayout) findViewById(R.id.main_fragment);
		// Finds the checked button by id within the content frame and switches to that button's
		// fragment.
		tabBarGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int rId = group.getCheckedRadioButtonId();
				ActionTabBar actionTabBar = (ActionTabBar) findViewById(rId);
				changeFragment(selectFragment, actionTabBar.getFragment());
			}
		});
	}

	/**
	 * 移除所有tabbar
	 */
	public void removeAllTabBar() {
		tabBarGroup.removeAllViews();
	}

	/**
	 * 移除指定位置的tabbar
	 * 
	 * @param index
	 */
	public void removeTabBarAt(int index) {
		// Indexes at or beyond the child count are ignored.
		if (index < tabBarGroup.getChildCount()) {
			tabBarGroup.removeViewAt(index);
		}
	}

	/**
	 * 移除指定的tabbar
	 * 
	 * @param view
	 */
	public void removeTabBar(View view) {
		if (view != null) {
			tabBarGroup.removeView(view);
		}
	}

	/**
	 * 添加到tabbar
	 * 
	 * @param text
	 * @param iconId
	 * @param fragment
	 */
	public void addTabBar(String text, int iconId, Fragment fragment) {
		// A tab is added only when it has non-empty text, a positive icon id and a fragment. The
		// reselection below runs either way.
		if (!TextUtils.isEmpty(text) && iconId > 0 && fragment != null) {
			ActionTabBar tabBar = getTabBar(text, iconId, fragment);
			tabBarGroup.addView(tabBar);
		}
		// After every call, the first tab is checked and its fragment is shown. Passing the same
		// fragment on both sides takes the replace branch, so adding a third tab while the second
		// is selected sends the user back to the first.
		if (tabBarGroup.getChildCount() > 0) {
			ActionTabBar tabBar = (ActionTabBar) tabBarGroup.getChildAt(0);
			selectFragment = tabBar.getFragment();
			tabBar.setChecked(true);
			changeFragment(selectFragment, selectFragment);
		}
	}

	/**
	 * 添加到tabbar
	 * 
	 * @param iconId
	 * @param fragment
	 */
	public void addTabBar(int iconId, Fragment fragment) {
		if (iconId > 0 && fragment != null) {
			ActionTabBar tabBar = getTabBar(iconId, fragment);
			tabBarGroup.addView(tabBar);
		}
		if (tabBarGroup.getChildCount() > 0) {
			ActionTabBar tabBar = (ActionTabBar) tabBarGroup.getChildAt(0);
			selectFragment = tabBar.getFragment();
			tabBar.setChecked(true);
			changeFragment(selectFragment, selectFragment);
		}
	}

	/**
	 * 创建带文字和图标的TabBar
	 * 
	 * @param text
	 * @param iconId
	 * @param fragment
	 * @return
	 */
	public ActionTabBar getTabBar(String text, int iconId, Fragment fragment) {
		// The icon goes above the text at 20 dp through Util.dip2px, and this activity listens for
		// the tab's check changes.
		ActionTabBar tabBar = new ActionTabBar(this);
		tabBar.setFragment(fragment);
		tabBar.setText(text);
		tabBar.setTextColor(getResources().getColorStateList(
				R.drawable.tabbar_textview_color));
		tabBar.setDrawableTop(getResources().getDrawable(iconId),
				Util.dip2px(this, 20.0F));
		tabBar.setOnCheckedChangeListener(this);
		return tabBar;
	}

	/**
	 * 创建以图片资源为按钮的TabBar
	 * 
	 * @param iconId
	 * @param fragment
	 * @return
	 */
	public ActionTabBar getTabBar(int iconId, Fragment fragment) {
		ActionTabBar tabBar = new ActionTabBar(this);
		tabBar.setFragment(fragment);
		tabBar.setButtonResource(iconId);
		tabBar.setOnCheckedChangeListener(this);
		return tabBar;
	}

	/**
	 * 设置点击的位置
	 * 
	 * @param index
	 */
	public void setSelected(int index) {
		// An index past the end falls back to the first tab. With no tabs at all, selectFragment
		// keeps its old value before the switch runs.
		if (index < tabBarGroup.getChildCount()) {
			ActionTabBar tabBar = (ActionTabBar) tabBarGroup.getChildAt(index);
			selectFragment = tabBar.getFragment();
			tabBar.setChecked(true);
		} else {
			if (tabBarGroup.getChildCount() > 0) {
				ActionTabBar tabBar = (ActionTabBar) tabBarGroup.getChildAt(0);
				selectFragment = tabBar.getFragment();
				tabBar.setChecked(true);
			}
		}
		changeFragment(selectFragment, selectFragment);
	}

	// 设置消息数量
	public void setMsgCount(int index, int count) {
		// Same fallback as setSelected: an index past the end puts the count on the first tab.
		if (index < tabBarGroup.getChildCount()) {
			ActionTabBar tabBar = (ActionTabBar) tabBarGroup.getChildAt(index);
			tabBar.setCount(count);
		} else {
			if (tabBarGroup.getChildCount() > 0) {
				ActionTabBar tabBar = (ActionTabBar) tabBarGroup.getChildAt(0);
				tabBar.setCount(count);
			}
		}
	}

	/**
	 * Chooses the path by isRepleace. Both paths end by making the target the selected fragment.
	 */
	private void changeFragment(Fragment currentFragment, Fragment fragment) {
		if (!isRepleace) {
			hiddenFragment(currentFragment, fragment);
		} else {
			repleaceFragment(currentFragment, fragment);
		}
	}

	/**
	 * Three cases. The same fragment on both sides replaces the container with it alone. A target
	 * that is already added is shown while the current one is hidden, which keeps both alive with
	 * their state. A target not yet added is added after the current one is hidden.
	 */
	private void hiddenFragment(Fragment currentFragment, Fragment fragment) {
		FragmentTransaction transaction = manager.beginTransaction();
		if (currentFragment != fragment) {
			if (fragment.isAdded()) {
				transaction.hide(currentFragment).show(fragment);
			} else {
				transaction.hide(currentFragment).add(R.id.main_fragment,
						fragment);
			}
		} else {
			transaction.replace(R.id.main_fragment, fragment);
		}
		transaction.commit();
		this.selectFragment = fragment;
	}

	/**
	 * Removes the old fragment before replacing, so it leaves the manager, and switching back to
	 * it recreates its view.
	 */
	private void repleaceFragment(Fragment currentFragment, Fragment fragment) {
		FragmentTransaction transaction = manager.beginTransaction();
		if (currentFragment != fragment) {
			transaction.remove(currentFragment);
			transaction.replace(R.id.main_fragment, fragment);
		} else {
			transaction.replace(R.id.main_fragment, fragment);
		}
		transaction.commit();
		this.selectFragment = fragment;
	}

	public boolean isRepleace() {
		return isRepleace;
	}

	/**
	 * Takes effect on the next switch. The initial shows from addTabBar and setSelected replace in
	 * either mode.
	 */
	public void setRepleace(boolean isRepleace) {
		this.isRepleace = isRepleace;
	}

	/**
	 * Listener for the tabs built by getTabBar. It unchecks every other tab so only the pressed
	 * one stays checked, then switches from selectFragment to that tab's fragment.
	 */
	@Override
	public void onCheckedChanged(ActionTabBar buttonView) {
		int childCount = tabBarGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			ActionTabBar tabBar = (ActionTabBar) tabBarGroup.getChildAt(i);
			if (tabBar != null && tabBar != buttonView) {
				tabBar.setChecked(false);
			}
		}
		buttonView.setChecked(true);
		changeFragment(selectFragment, buttonView.getFragment());
	}
}
