/*
 * Holds the context, option type, option list, container and checkable flag shared by the option
 * layouts for single-choice, multi-choice and true/false questions. In this class each layout
 * method only empties the container, and the answer queries return empty results.
 */
package cn.brasazo.customer.widgets.options;

import android.content.Context;
import android.widget.LinearLayout;

import cn.brasazo.customer.bean.Option;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.List;

/**
 * function: 选项组基类（单选、多选、判断题共用）
 */
public class OptionsGroup {

    /**
     * 选项按钮上保存答案字母（A、B…）的 tag key
     */
    protected static final int OPTION_ID = R.id.option_id;

    protected Context mContext;
    protected OptionsGroupView.OptionType mOptionType;
    protected List<Option> mOptionsList;
    protected LinearLayout mViewGroup;
    protected boolean isCheckable;

    /**
     * Stores the list and container by reference; nothing is built until one of the layout methods
     * runs.
     */
    public OptionsGroup(Context context, OptionsGroupView.OptionType optionType, List<Option> optionslist, LinearLayout viewGroup, boolean isCheckable) {
        this.mContext = context;
        this.mOptionType = optionType;
        this.mOptionsList = optionslist;
        this.mViewGroup = viewGroup;
        this.isCheckable = isCheckable;
    }

    /**
     * 单选：先清空容器
     */
    public void singleOptions() {
        mViewGroup.removeAllViews();
    }

    /**
     * 多选：先清空容器
     */
    public void multiOptions() {
        mViewGroup.removeAllViews();
    }

    /**
     * 判断题：先清空容器
     */
    public void judgeOptions() {
        mViewGroup.removeAllViews();
    }

    /**
     * 选项字母：0 → A，1 → B …
     */
    protected String getAnswerId(int position) {
        // Offsets from 'A' by position: 0 gives A and 2 gives C.
        return String.valueOf((char) ('A' + position));
    }

    /**
     * 获得选中的选项
     */
    public List<Option> getCheckedOptions() {
        return new ArrayList<>();
    }

    /**
     * 获得正确选项的字母
     */
    public String getTrueOptionIds() {
        return "";
    }
}
