/*
 * A title bar that inflates one of three layouts, chosen by actionBarType, into itself, colors it
 * in one of two styles, and reports back clicks, right-button clicks and hide or show requests to
 * an OnActionBarChangeListener. Every constructor and setActionBarType call initView, which clears
 * the children and rebuilds the layout. The title, back icon and right-button container are looked
 * up only for the layout types that contain them. setActionBarStyle recolors whichever views exist
 * at that moment, while initView reads the style only for the right button, so the style must be
 * set again after a type change to recolor the new layout.
 */
package org.brasazo.ones.base.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvodor.ZhongYiTrain.R;
import com.zhy.autolayout.utils.AutoUtils;

import org.brasazo.ones.base.listener.OnActionBarChangeListener;

public class ActionBarView extends RelativeLayout implements View.OnClickListener {

    /**
     * Used for inflation, resource lookups and the Activity cast in onClick.
     */
    private Context context;
    /**
     * Holds what inflate returns when this bar is the parent, which is the bar itself, so a style
     * color set on it covers the whole bar.
     */
    private View view;
    /**
     * Layout types for setActionBarType; any other value inflates nothing after the old layout is
     * removed.
     */
    public static final int ACTIONBAR_EMPTY = 101;
    public static final int ACTIONBAR_NORMAL = 102;
    public static final int ACTIONBAR_SEARCH = 103;

    /**
     * Styles for setActionBarStyle; other values leave the bar unchanged.
     */
    public static final int ACTIONBAR_STYLE_BLUE = 105;
    public static final int ACTIONBAR_STYLE_WHITE = 106;

    private int actionBarType = ACTIONBAR_NORMAL;
    private int actionBarStyle = ACTIONBAR_STYLE_WHITE;
    private OnActionBarChangeListener listener;

    private ImageView ivBack;
    private TextView rightBtn;
    private TextView tvTitle;
    private LinearLayout llActionBtn;

    @Override
    public void onClick(View v) {
        // Right-button and back clicks go to the listener when one is set. onBack receives the
        // construction context cast to Activity, so that cast fails if the bar was built with a
        // context that is not an Activity.
        switch (v.getId()){
            case R.id.right_btn:
                if (listener!=null){
                    listener.onRightBtnClick(v);
                }
                break;
            case R.id.iv_back:
                if (listener!=null){
                    listener.onBack((Activity) context);
                }
                break;
        }
    }

    public ActionBarView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Rebuilds the whole layout, which drops any title text and right-button text set earlier.
     */
    public void setActionBarType (int type){
        this.actionBarType = type;
        initView();
    }

    /**
     * 设置ActionBar的样式 {@link #ACTIONBAR_STYLE_BLUE}, {@link #ACTIONBAR_STYLE_WHITE}
     * @param style
     */
    public void setActionBarStyle (int style){
        // Each color resource is read as a string and parsed. A view is recolored only if it has
        // already been looked up.
        switch (style) {
            case ACTIONBAR_STYLE_BLUE:
                this.actionBarStyle = ACTIONBAR_STYLE_BLUE;
                if (view != null) {
                    view.setBackgroundColor(Color.parseColor(context.getString(R.color.color_theme)));
                }

                if (tvTitle != null) {
                    tvTitle.setBackgroundColor(Color.parseColor(context.getString(R.color.color_theme)));
                    tvTitle.setTextColor(Color.parseColor(context.getString(R.color.color_white)));
                }

                if (ivBack != null) {
                    ivBack.setImageResource(R.drawable.back);
                }

                if (rightBtn != null) {
                    rightBtn.setTextColor(Color.parseColor(context.getString(R.color.color_white)));
                }

                break;
            case ACTIONBAR_STYLE_WHITE:
                this.actionBarStyle = ACTIONBAR_STYLE_WHITE;
                if (view != null) {
                    view.setBackgroundColor(Color.parseColor(context.getString(R.color.color_white)));
                }

                if (tvTitle != null) {
                    tvTitle.setBackgroundColor(Color.parseColor(context.getString(R.color.color_white)));
                    tvTitle.setTextColor(Color.parseColor(context.getString(R.color.color_text_title)));
                }

                if (ivBack != null) {
                    ivBack.setImageResource(R.drawable.back_black);
                }

                if (rightBtn != null) {
                    rightBtn.setTextColor(Color.parseColor(context.getString(R.color.color_theme)));
                }
                break;
            default:
                break;
        }


    }

    public void setActionBarChangeListener(OnActionBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Only asks the listener to hide the bar; without a listener nothing happens. show works the
     * same way.
     */
    public void hide() {
        if (listener!=null){
            listener.onHide(this);
        }
    }

    public void show() {
        if (listener!=null){
            listener.onShow(this);
        }
    }

    public void setActionBarTitle (String title){
        // A null or empty title is ignored, so this method cannot clear the title.
        if (tvTitle != null && !TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the container's contents with a single empty TextView. Its id routes its clicks
     * through onClick, and its text color follows the current style.
     */
    private void addRightButton() {
        if (llActionBtn != null) {
            llActionBtn.removeAllViews();

            rightBtn = new TextView(context);
            LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rightBtn.setLayoutParams(params);
            rightBtn.setText("");
            rightBtn.setGravity(Gravity.CENTER_VERTICAL);
            rightBtn.setTextSize(15);

            if (ACTIONBAR_STYLE_WHITE == actionBarStyle) {
                rightBtn.setTextColor(Color.parseColor(context.getString(R.color.color_theme)));
            } else if (ACTIONBAR_STYLE_BLUE == actionBarStyle) {
                rightBtn.setTextColor(Color.WHITE);
            }

            rightBtn.setBackgroundColor(Color.TRANSPARENT);
            rightBtn.setId(R.id.right_btn);
            rightBtn.setOnClickListener(this);

            llActionBtn.addView(rightBtn);

        }
    }

    public void setRightButton(String str) {
        // Empty text is ignored, as with the title.
        if (rightBtn != null && !TextUtils.isEmpty(str)) {
            rightBtn.setText("" + str);
        }
    }

    public void setRightButtonColor(int color){
        if (rightBtn != null) {
            rightBtn.setTextColor(color);
        }
    }

    public void setRightButtonTextSize(float textSize){
        if (rightBtn != null) {
            rightBtn.setTextSize(textSize);
        }
    }

    private void initView() {


        // Removes the previous layout so that a type change does not stack a second layout on top.
        removeAllViews();

        // Only a bar without params gets its own; a parent's params are kept on a type change.
        if (getLayoutParams() == null) {
            setLayoutParams(new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            ));
        }
        switch (actionBarType) {
            case ACTIONBAR_EMPTY:
                view = inflate(context, R.layout.actionbar_empty, this);
                AutoUtils.auto(view);

                tvTitle = (TextView) view.findViewById(R.id.tv_actionbar_title);

                break;

            // Only this type wires up the back icon and creates the right button. The empty type
            // finds only the title, and the search type looks up none of these fields.
            case ACTIONBAR_NORMAL:
                view = inflate(context, R.layout.actionbar_normal, this);
                AutoUtils.auto(view);

                tvTitle = (TextView) view.findViewById(R.id.tv_actionbar_title);
                llActionBtn = (LinearLayout) view.findViewById(R.id.ll_action_btn);
                ivBack = (ImageView) view.findViewById(R.id.iv_back);
                ivBack.setOnClickListener(this);

                addRightButton();
                break;

            case ACTIONBAR_SEARCH:
                view = inflate(context, R.layout.actionbar_search, this);
                AutoUtils.auto(view);
                break;
        }

    }
}
