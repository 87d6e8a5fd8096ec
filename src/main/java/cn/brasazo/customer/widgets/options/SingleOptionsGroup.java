/*
 * Builds a single-choice question as a vertical RadioGroup placed inside the container, so
 * checking one option unchecks the others. singleOptions creates mGroup and records the right
 * option's answer id while building each button. getCheckedOptions then reads the checked button's
 * Option tag, and getTrueOptionIds returns the recorded id. With a null list nothing is added,
 * mGroup stays null, and the getters return an empty list and an empty string.
 */
package cn.brasazo.customer.widgets.options;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.brasazo.customer.bean.Option;

import com.garvodor.ZhongYiTrain.R;

import java.util.ArrayList;
import java.util.List;

/**
 * function: 单选题
 */

public class SingleOptionsGroup extends OptionsGroup {

    private RadioGroup mGroup;
    private List<Option> list;
    /**
     * If more than one option is right, the last one built overwrites the earlier ids.
     */
    private String rightOptionId = "";

    public SingleOptionsGroup(Context context, OptionsGroupView.OptionType optionType, List<Option> optionslist, LinearLayout viewGroup, boolean isCheckable) {
        super(context, optionType, optionslist, viewGroup, isCheckable);
        this.list = optionslist;
    }

    /**
     * 单选
     */
    @Override
    public void singleOptions() {
        super.singleOptions();
        if (list == null)
            return;
        mGroup = getRadioGroup();
        for (int i = 0; i < list.size(); i++) {
            Option option = list.get(i);
            RadioButton radioButton = getRadioButton(i, option);
            mGroup.addView(radioButton);
            if (option.isChecked()) {
                // check runs after addView because the RadioGroup assigns a generated id to a
                // child without one when it is added. An option list with several checked entries
                // leaves only the last one checked.
                mGroup.check(radioButton.getId());
            }
        }
        mViewGroup.addView(mGroup);
    }

    private RadioGroup getRadioGroup() {
        RadioGroup group = new RadioGroup(mContext);
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.MATCH_PARENT);
        group.setLayoutParams(lp);
        group.setOrientation(LinearLayout.VERTICAL);
        return group;
    }

    private RadioButton getRadioButton(int position, Option option) {
        String answerId = getAnswerId(position);
        final RadioButton radioButton = new RadioButton(mContext);
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        radioButton.setPadding(20, 20, 0, 20);
        radioButton.setLayoutParams(lp);
        // With isCheckable false the button ignores clicks, so the result view cannot be changed.
        radioButton.setClickable(isCheckable);
        radioButton.setText(answerId + ". " + option.getContent());
        radioButton.setButtonDrawable(R.drawable.option_check);
        radioButton.setTag(OPTION_ID, answerId);
        radioButton.setTag(option);
        //已经选中答案就需要显示对错
        if (!isCheckable && option.isChecked()) {
            // Only chosen options get green or red. A right answer the user did not pick keeps the
            // default drawable.
            if (option.isRight()) {
                radioButton.setTextColor(Color.parseColor("#51980e"));
                radioButton.setButtonDrawable(R.drawable.checked_green);
            } else {
                radioButton.setTextColor(Color.RED);
                radioButton.setButtonDrawable(R.drawable.checked_red);
            }
        }
        if (option.isRight()) {
            rightOptionId = answerId;
        }
        return radioButton;
    }

    @Override
    public List<Option> getCheckedOptions() {
        List<Option> checkedOptions = new ArrayList<>();
        if (mGroup != null) {
            for (int i = 0; i < mGroup.getChildCount(); i++) {
                if (mGroup.getChildAt(i) instanceof RadioButton) {
                    RadioButton radioButton = (RadioButton) mGroup.getChildAt(i);
                    if (radioButton.isChecked()) {
                        // This usually holds zero or one Option, since the RadioGroup keeps one
                        // button checked at a time.
                        checkedOptions.add((Option) radioButton.getTag());
                    }
                }
            }
        }
        return checkedOptions;
    }

    @Override
    public String getTrueOptionIds() {
        return rightOptionId;
    }
}
