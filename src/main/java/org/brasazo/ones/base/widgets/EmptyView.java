/*
 * A placeholder view that inflates view_empty into itself and shows a single message. The message
 * is styled from XML attributes when they are present and can be changed later through the
 * setters. Every constructor goes through initView, so the message view exists before any setter
 * runs.
 */
package org.brasazo.ones.base.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvodor.ZhongYiTrain.R;

public class EmptyView extends RelativeLayout{
    private Context mContext;
    private TextView tvEmptyMsg;

    public EmptyView(Context context) {
        super(context);
        initView(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        mContext = context;
        inflate(context, R.layout.view_empty, this);


        tvEmptyMsg = (TextView) findViewById(R.id.tv_empty_msg);
        // When the view is built from code with no attributes, the layout's own text and style are
        // kept.
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.mEmptyView);
        // styleable indices: 0 = text, 1 = text color, 2 = text size
        String readText = typedArray.getString(0);
        // -1 marks a missing size; getDimension returns pixels, which is why the pixel unit is
        // used below.
        float textSize = typedArray.getDimension(2, -1);
        // Unlike the text and the size, a color is always applied, falling back to the fixed
        // default when the attribute is absent.
        int textcolor = typedArray.getColor(1, Color.parseColor("#bdbdbd"));

        // Values are read into locals first so the array can be recycled before the view is
        // touched.
        typedArray.recycle();


        if (!TextUtils.isEmpty(readText)) {
            tvEmptyMsg.setText(readText);
        }
        if (textSize != -1) {
            tvEmptyMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        tvEmptyMsg.setTextColor(textcolor);
    }

    public void setEmptyText(int resId) {
        if (tvEmptyMsg != null) {
            tvEmptyMsg.setText(mContext.getString(resId));
        }
    }

    public void setEmptyText(CharSequence text) {
        // A null argument becomes an empty string, which clears the message.
        if (text == null) {
            text = "";
        }

        if (tvEmptyMsg != null) {
            tvEmptyMsg.setText(text);
        }
    }

    public void setEmptyTextSize(float size) {
        if (tvEmptyMsg != null) {
            // This overload of setTextSize takes scaled pixels, unlike the raw pixels used for the
            // XML size.
            tvEmptyMsg.setTextSize(size);
        }
    }

    public void setEmptyTextColor(int color) {
        if (tvEmptyMsg != null) {
            tvEmptyMsg.setTextColor(color);
        }
    }

    public void setEmptyTextColor(ColorStateList colorStateList) {
        if (tvEmptyMsg != null) {
            tvEmptyMsg.setTextColor(colorStateList);
        }
    }
}
