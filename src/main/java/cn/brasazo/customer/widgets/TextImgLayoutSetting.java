/*
 * The same row structure as the Info variant, but it inflates image_text_layout_setting, so only
 * the XML differs. Setters change the center and right texts or hide the divider and the next
 * arrow. Each constructor calls init before returning, and every id used there must exist in that
 * layout, or the matching setter dereferences null.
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

public class TextImgLayoutSetting extends RelativeLayout {

	public static final int NORMAL = 1;

	public static final int CIRCLE = 0;

	private TextView text;
	private ImageView nextIcon;
	private View lineView;
	private Context context;
	private TextView rightText;

	public TextImgLayoutSetting(Context context) {
		super(context);
		this.context = context;
		init(context);
	}

	public TextImgLayoutSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
	}

	public TextImgLayoutSetting(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(context);
	}

	/**
	 * The children are attached straight to this RelativeLayout because it is passed as the
	 * inflation root.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.image_text_layout_setting, this);
		text = (TextView) findViewById(R.id.center_text);
		lineView = (View) findViewById(R.id.layout_line);
		rightText = (TextView) findViewById(R.id.right_text);
		nextIcon = (ImageView) findViewById(R.id.next_icon);
	}

	public void setText(String text) {
		this.text.setText(text);
	}

	/**
	 * INVISIBLE keeps the line's height, so the row's size does not change.
	 */
	public void setHiddenLine() {
		lineView.setVisibility(View.INVISIBLE);
	}

	public void setRightText(String text) {
		rightText.setText(text);
	}

	/**
	 * GONE removes the arrow from the layout pass as well as from view.
	 */
	public void setHiddenNext() {
		nextIcon.setVisibility(View.GONE);
	}
}
