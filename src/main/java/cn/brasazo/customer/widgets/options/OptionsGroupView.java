/*
 * A vertical LinearLayout that renders a question's options by delegating to one of three builders
 * chosen by OptionType. setOptions creates the builder with this view as its container and runs
 * the matching build call, which adds the option views here. The two getters then forward to that
 * builder. Before setOptions is called, getCheckOptions returns null and getTrueOptionsIds returns
 * an empty string.
 */
package cn.brasazo.customer.widgets.options;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.brasazo.customer.bean.Option;

import java.util.List;

public class OptionsGroupView extends LinearLayout {

    private Context mContext;
    private int mOrientation = VERTICAL;
    private OptionType mOptionType;
    private List<Option> mOptionsList;
    //持有对应选项的应用
    private OptionsGroup mOptionsGroup;

    /**
     * 选项类型（单选，多选，判断题）
     */
    public enum OptionType {
        SIGNLE, MULTI, JUDGE
    }

    public OptionsGroupView(Context context) {
        super(context);
        initViews(context);
    }

    public OptionsGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public OptionsGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        mContext = context;
        setOrientation(mOrientation);
        // Padding is in pixels, 20 on every side.
        setPadding(20, 20, 20, 20);
    }

    /**
     * 设置选项
     */
    public void setOptions(OptionType optionType, List<Option> optionslist, boolean isCheckable) {
        // A null optionType makes this enum switch throw a NullPointerException.
        switch (optionType) {
            case SIGNLE:
                mOptionsGroup = new SingleOptionsGroup(mContext, optionType, optionslist, this, isCheckable);
                mOptionsGroup.singleOptions();
                break;
            case MULTI:
                mOptionsGroup = new MultiOptionsGroup(mContext, optionType, optionslist, this, isCheckable);
                mOptionsGroup.multiOptions();
                break;
            case JUDGE:
                mOptionsGroup = new JudgeOptionsGroup(mContext, optionType, optionslist, this, isCheckable);
                mOptionsGroup.judgeOptions();
                break;
        }
    }

    /**
     * 获得选择的选项
     */
    public List<Option> getCheckOptions() {
        // This returns null here rather than an empty list, so callers must check for null.
        if (mOptionsGroup != null)
            return mOptionsGroup.getCheckedOptions();
        return null;
    }

    /**
     * 获得正确的选项id
     */
    public String getTrueOptionsIds() {
        if (mOptionsGroup != null) {
            return mOptionsGroup.getTrueOptionIds();
        }
        return "";
    }

    public void setOptionsCheckable(boolean isCheckable){

    }
}
