/*
 * A row view without a left icon that inflates image_text_layout_info into itself. It offers
 * setters for the center and right texts and for hiding the divider or the next arrow. All
 * constructors run init, so the setters work right after construction, provided the layout defines
 * every id looked up there. The line is hidden with INVISIBLE and keeps its space, while the arrow
 * is removed with GONE.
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

public class TextImgLayoutInfo extends RelativeLayout {

	public static final int NORMAL = 1;

	public static final int CIRCLE = 0;

	private TextView text;
	private ImageView nextIcon;
	private View lineView;
	private Context context;
	private TextView rightText;

	public TextImgLayoutInfo(Context context) {
		super(context);
		this.context = context;
		init(context);
	}

	public TextImgLayoutInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
	}

	public TextImgLayoutInfo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(context);
	}

	/**
	 * Inflating with this as the root adds the children directly under this RelativeLayout.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.image_text_layout_info, this);
		text = (TextView) findViewById(R.id.center_text);
		lineView = (View) findViewById(R.id.layout_line);
		rightText = (TextView) findViewById(R.id.right_text);
		nextIcon = (ImageView) findViewById(R.id.next_icon);
	}

	public void setText(String text) {
		this.text.setText(text);
	}

	public void setHiddenLine() {
		lineView.setVisibility(View.INVISIBLE);
	}

	public void setRightText(String text) {
		rightText.setText(text);
	}

	/**
	 * GONE frees the arrow's space, so views positioned against it can move into the gap.
	 */
	public void setHiddenNext() {
		nextIcon.setVisibility(View.GONE);
	}
}
