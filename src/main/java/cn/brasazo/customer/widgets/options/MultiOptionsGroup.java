/*
 * Builds a multiple-choice question by adding one CheckBox per option straight into the container,
 * with no wrapping group, so several can be checked at once. While multiOptions builds the boxes,
 * it collects the ids of right options into sbOptionId. getCheckedOptions later scans the
 * container's CheckBox children and returns their Option tags. A null list adds nothing and leaves
 * getTrueOptionIds empty.
 */
package cn.brasazo.customer.widgets.options;

import android.content.Context;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import cn.brasazo.customer.bean.Option;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.List;

/**
 * function: 多选题
 */

public class MultiOptionsGroup extends OptionsGroup {

    /**
     * This builder is never cleared, so it grows with each right option built. Ids are joined by "
     * , ": right options with ids X and Z give "X , Z".
     */
    private final StringBuilder sbOptionId;
    private final List<Option> list;

    public MultiOptionsGroup(Context context, OptionsGroupView.OptionType optionType, List<Option> optionslist, LinearLayout viewGroup, boolean isCheckable) {
        super(context, optionType, optionslist, viewGroup, isCheckable);
        this.list = optionslist;
        sbOptionId = new StringBuilder();
    }

    /**
     * 多选
     */
    @Override
    public void multiOptions() {
        super.multiOptions();
        if (list == null)
            return;
        for (int i = 0; i < list.size(); i++) {
            CheckBox checkBox = getCheckBox(i, list.get(i));
            mViewGroup.addView(checkBox);
        }
    }

    private CheckBox getCheckBox(int position, Option option) {
        String answerId = getAnswerId(position);
        final CheckBox checkBox = new CheckBox(mContext);
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        checkBox.setPadding(20, 20, 0, 20);
        checkBox.setLayoutParams(lp);
        checkBox.setClickable(isCheckable);
        // The initial checked state comes from the Option. With isCheckable false the box cannot
        // be clicked, so this state is what is shown.
        checkBox.setChecked(option.isChecked());
        checkBox.setText(answerId + ". " + option.getContent());
        checkBox.setButtonDrawable(R.drawable.option_check);
        checkBox.setTag(OPTION_ID, answerId);
        checkBox.setTag(option);
        //已经选中答案就需要显示对错
        if (!isCheckable && option.isChecked()) {
            if (option.isRight()) {
                checkBox.setTextColor(Color.parseColor("#51980e"));
                checkBox.setButtonDrawable(R.drawable.checked_green);
            } else {
                checkBox.setTextColor(Color.RED);
                checkBox.setButtonDrawable(R.drawable.checked_red);
            }
        }
        //累加得到正确答案的数组
        if (option.isRight()) {
            if (sbOptionId.length() == 0) {
                sbOptionId.append(answerId);
            } else {
                sbOptionId.append(" , " + answerId);
            }
        }
        return checkBox;
    }

    @Override
    public List<Option> getCheckedOptions() {
        List<Option> checkedOptions = new ArrayList<>();
        if (mViewGroup != null) {
            for (int i = 0; i < mViewGroup.getChildCount(); i++) {
                // The container may hold other children, but only CheckBoxes are read, and each is
                // expected to carry an Option as its plain tag.
                if (mViewGroup.getChildAt(i) instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) mViewGroup.getChildAt(i);
                    if (checkBox.isChecked()) {
                        checkedOptions.add((Option) checkBox.getTag());
                    }
                }
            }
        }
        return checkedOptions;
    }

    @Override
    public String getTrueOptionIds() {
        return sbOptionId.toString();
    }
}
