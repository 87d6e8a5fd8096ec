/*
 * One tab of a RadioGroup-based tab bar. It inflates a TabRadioButton with a message-count label,
 * forwards text, color, background and drawable setters to that button, and notifies an
 * OnTabBarCheckedChangeListener when the button becomes checked. A click anywhere on the cell
 * checks the button, so the whole area acts as the tab. The Fragment is only stored for callers to
 * read back; nothing here shows it.
 */
package org.brasazo.ones.base.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvodor.ZhongYiTrain.R;

import org.brasazo.ones.base.listener.OnTabBarCheckedChangeListener;

/**
 * 自定义的选项卡
 */
public class ActionTabBar extends RelativeLayout implements CompoundButton.OnCheckedChangeListener{

    private Context mContext;
    private TabRadioButton tabBar;
    private Fragment fragment;
    private TextView tabMsgCount;
    private  OnTabBarCheckedChangeListener checkedChangeListener;

    public ActionTabBar(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public ActionTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public ActionTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }


    private void initView() {

        inflate(mContext, R.layout.action_tab_bar,this);

        // Width 0 with weight 1 makes every tab take an equal share of the row inside a
        // RadioGroup. These params replace any set from XML.
        this.setLayoutParams(new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

        // tabBar is assigned below, before any click can reach this listener.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tabBar.setChecked(true);
            }
        });

        tabBar = (TabRadioButton)findViewById(R.id.tab_bar);
        tabMsgCount = (TextView)findViewById(R.id.tab_msg_count);
        tabBar.setOnCheckedChangeListener(this);

    }

    /**
     * 设置显示的fragment
     * @param fragment
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return this.fragment;
    }

    public void setText (CharSequence text) {
        // Null or empty text clears the label.
        if (TextUtils.isEmpty(text)) {
            tabBar.setText("");
        } else {
            tabBar.setText(text);
        }
    }

    public void setTextColor(ColorStateList colorStateList) {
        tabBar.setTextColor(colorStateList);
    }

    public void setButtonResource (int resId) {
        tabBar.setBackgroundResource(resId);
    }

    public void setDrawableTop (Drawable drawable, int size) {
        tabBar.setDrawableTop(drawable, size);
    }

    public void setDrawableLeft (Drawable drawable, int size) {
        tabBar.setDrawableLeft(drawable, size);
    }

    public void setDrawableButtom (Drawable drawable, int size) {
        tabBar.setDrawableButtom(drawable, size);
    }

    public void setDrawableRight (Drawable drawable, int size) {
        tabBar.setDrawableRight(drawable, size);
    }

    /**
     * 设置是否选中
     * @param flag
     */
    public void setChecked(boolean flag) {
        tabBar.setChecked(flag);
    }

    /**
     * 设置消息数目
     * @param count
     */
    public void setCount(int count) {
        // A count of zero or less hides the badge entirely instead of showing 0.
        if (count > 0) {
            tabMsgCount.setText(String.valueOf(count));
            tabMsgCount.setVisibility(View.VISIBLE);
        } else {
            tabMsgCount.setText("");
            tabMsgCount.setVisibility(View.GONE);
        }
    }

    /**
     * 选中改变
     * @param checkedChangeListener
     */
    public void setOnCheckedChangeListener(OnTabBarCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking is ignored, so the listener is called once for each tab that becomes
        // selected, with this cell as the argument.
        if (checkedChangeListener != null && isChecked) {
            checkedChangeListener.onCheckedChanged(this);
        }
    }
}
