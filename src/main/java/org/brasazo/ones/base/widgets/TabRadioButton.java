/*
 * A radio button for tab bars whose compound drawables are drawn as a square of one configurable
 * pixel size instead of at their intrinsic size. The constructor reads the drawables and the size
 * from ActionTabBar attributes. Every path that sets drawables, including the setDrawable methods,
 * ends in the overridden setCompoundDrawablesWithIntrinsicBounds, which applies the current size.
 */
package org.brasazo.ones.base.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.garvodor.ZhongYiTrain.R;

public class TabRadioButton extends AppCompatRadioButton {
    private int mDrawableHSize, mDrawableVSize;
    private Fragment fragment;

    public TabRadioButton(Context context) {
        this(context, null);
    }

    public TabRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Drawable mDrawableLeft, mDrawableRight, mDrawableBottom, mDrawableTop;
        mDrawableLeft = mDrawableRight = mDrawableBottom = mDrawableTop = null;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ActionTabBar);
        int count = typedArray.getIndexCount();
        // Iterates only over the attributes actually present; getIndex yields the position within
        // the ActionTabBar styleable, and that position is what the case numbers match.
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 0:
                    // drawable size
                    this.mDrawableHSize = typedArray.getDimensionPixelSize(attr, 20);
                    break;
                case 1:
                    // drawable size
                    this.mDrawableHSize = typedArray.getDimensionPixelSize(attr, 20);
                    break;
                case 2:
                    mDrawableRight = typedArray.getDrawable(attr);
                    break;
                case 3:
                    mDrawableLeft = typedArray.getDrawable(attr);
                    break;
                case 4:
                    mDrawableBottom = typedArray.getDrawable(attr);
                    break;
                case 5:
                    mDrawableTop = typedArray.getDrawable(attr);
                    break;
                default:
                    break;

            }
        }
        typedArray.recycle();
        // Called after the loop so that the size read above is already in place when the override
        // sets the bounds.
        setCompoundDrawablesWithIntrinsicBounds(mDrawableLeft, mDrawableTop, mDrawableRight, mDrawableBottom);
    }

    public void setDrawableTop(Drawable drawableTop, int size) {
        // The size must be stored before the call because the override reads it; the other three
        // sides are cleared.
        this.mDrawableHSize = size;
        setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
    }

    public void setDrawableLeft(Drawable drawableLeft, int size) {
        this.mDrawableHSize = size;
        setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
    }

    public void setDrawableButtom(Drawable drawableButtom, int size) {
        this.mDrawableHSize = size;
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawableButtom);
    }

    public void setDrawableRight(Drawable drawableRight, int size) {
        this.mDrawableHSize = size;
        setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top,
                                                        Drawable right, Drawable bottom) {
        if (left != null) {
            // Every side uses mDrawableHSize for both width and height, so a size of 48 gives
            // bounds 0,0,48,48 whatever the image's own dimensions.
            left.setBounds(0, 0, mDrawableHSize, mDrawableHSize);
        }
        if (right != null) {
            right.setBounds(0, 0, mDrawableHSize, mDrawableHSize);
        }
        if (top != null) {
            top.setBounds(0, 0, mDrawableHSize, mDrawableHSize);
        }
        if (bottom != null) {
            bottom.setBounds(0, 0, mDrawableHSize, mDrawableHSize);
        }
        setCompoundDrawables(left, top, right, bottom);
    }


}
