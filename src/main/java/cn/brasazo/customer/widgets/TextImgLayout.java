/*
 * A composite row view that inflates image_text_layout into itself. It exposes setters for the
 * left icon, the center and right texts, and for hiding the left icon, divider line and next
 * arrow. Each constructor calls init, so the child references are ready as soon as construction
 * returns. Every setter dereferences a child found by id, so the layout must contain all those
 * ids, or the call fails on a null reference.
 */
package cn.brasazo.customer.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvodor.ZhongYiTrain.R;

public class TextImgLayout extends RelativeLayout {

	public static final int NORMAL = 1;

	public static final int CIRCLE = 0;

	private Context context;
	private ImageView leftIcon;
	private TextView text;
	private ImageView nextIcon;
	private View lineView;
	private RelativeLayout layout;
	private TextView rightText;

	public TextImgLayout(Context context) {
		super(context);
		this.context = context;
		init(context);
	}

	public TextImgLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
	}

	public TextImgLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(context);
	}

	/**
	 * Passing this as the root attaches the inflated children directly to this RelativeLayout,
	 * with no extra wrapper.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.image_text_layout, this);
		leftIcon = (ImageView) findViewById(R.id.left_icon);
		text = (TextView) findViewById(R.id.center_text);
		lineView = (View) findViewById(R.id.layout_line);
		layout = (RelativeLayout) findViewById(R.id.layout);
		rightText = (TextView) findViewById(R.id.right_text);
		nextIcon = (ImageView) findViewById(R.id.next_icon);
	}

	public void setLeftIcon(int draw) {
		leftIcon.setImageResource(draw);
	}

	public void setText(String text) {
		this.text.setText(text);
	}

	/**
	 * INVISIBLE keeps the icon's space in the layout, so the neighbouring views keep their
	 * positions.
	 */
	public void setHiddenLeftIcon() {
		leftIcon.setVisibility(View.INVISIBLE);
	}

	public void setHiddenLine() {
		lineView.setVisibility(View.INVISIBLE);
	}

	public void setRightText(String text) {
		rightText.setText(text);
	}

	/**
	 * Unlike the Info and Setting variants, this hides the arrow with INVISIBLE, so its space
	 * stays reserved.
	 */
	public void setHiddenNext() {
		nextIcon.setVisibility(View.INVISIBLE);
	}
}
