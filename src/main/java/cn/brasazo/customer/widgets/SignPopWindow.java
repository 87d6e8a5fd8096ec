/*
 * A full-screen popup offering two sign-in choices. It is built only through getInstance, which
 * inflates the layout, wires the touch and click handlers and returns the window. Touching outside
 * the inner content panel closes the popup, while touches on the panel are consumed. Choosing an
 * entry reports its index and label to the listener from setListener and leaves the window open.
 * The show methods make the panel visible, and dismiss hides it before the window is actually
 * closed on a later message-loop turn.
 */
package cn.brasazo.customer.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvodor.ZhongYiTrain.R;
import com.zhy.autolayout.utils.AutoUtils;

public class SignPopWindow extends PopupWindow {
    private LinearLayout ll_sign_everyday;
    private LinearLayout ll_sign_qr;
	private View contentView;
	private Context context;
	private TextView tvTitle;
	private String title;
	private IRListener listener;
	private View layoutContent;

	/**
	 * context must be an Activity, because both show methods cast it to reach its window.
	 */
	public static SignPopWindow getInstance(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.action_sheet_right, null);

		AutoUtils.auto(view);
		final SignPopWindow actionSheet = new SignPopWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		actionSheet.contentView = view;
		actionSheet.context = context;
		actionSheet.tvTitle = (TextView) view.findViewById(R.id.tv_title);
		actionSheet.layoutContent = (View) view.findViewById(R.id.layout_content);
		actionSheet.ll_sign_everyday = (LinearLayout) view.findViewById(R.id.ll_sign_everyday);
        actionSheet.ll_sign_qr = (LinearLayout) view.findViewById(R.id.ll_sign_qr);


		// The content view covers the whole MATCH_PARENT window, so any ACTION_DOWN reaching it
		// (one outside layoutContent) closes the popup. Returning true consumes every touch.
		actionSheet.contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					actionSheet.dismiss();
				}
				return true;
			}
		});

		// Consuming touches here keeps them from reaching the outer handler, so presses on the
		// panel never dismiss the popup.
		actionSheet.layoutContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		actionSheet.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		actionSheet.setAnimationStyle(R.style.action_sheet_no_animation);

		// 事件处理===start
        actionSheet.ll_sign_everyday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until setListener is called. Index 0 is the daily entry and
                // index 1 the scan entry, each passed with its label text.
                if (actionSheet.listener != null)
                    actionSheet.listener.onItemClicked(0, "每日打卡");
            }
        });

        actionSheet.ll_sign_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionSheet.listener != null)
                    actionSheet.listener.onItemClicked(1, "扫码签到");
            }
        });
		// 事件处理===end
		return actionSheet;
	}

	private SignPopWindow(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}

	@SuppressWarnings("deprecation")
	public void show() {
		layoutContent.setVisibility(View.VISIBLE);
		// If the activity window is not yet active, a single retry is posted 600 ms later. If the
		// window is still inactive then, nothing is shown.
		if (((Activity) context).getWindow().isActive()) {
			showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		} else {
			// new Handler() binds to the calling thread's looper, so show must be called on a
			// thread that has one, normally the main thread.
			new Handler().postDelayed(new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					if (((Activity) context).getWindow().isActive()) {
						showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.LEFT, 0, 0);
					}
				}
			}, 600);
		}
	}

	@SuppressWarnings("deprecation")
	public void show(final View view) {
		layoutContent.setVisibility(View.VISIBLE);
		if (((Activity) context).getWindow().isActive()) {
			// The showAsDropDown overload with a gravity argument exists only from KITKAT (API
			// 19). Older versions use the plain anchor form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				showAsDropDown(view, 0, 0, Gravity.TOP | Gravity.LEFT);
			} else {
				showAsDropDown(view);
			}
		} else {
			new Handler().postDelayed(new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					if (((Activity) context).getWindow().isActive()) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							showAsDropDown(view, 0, 0, Gravity.TOP | Gravity.LEFT);
						} else {
							showAsDropDown(view);
						}
					}
				}
			}, 600);
		}
	}

	public void setTitle(String title) {
		this.title = title;
		tvTitle.setText(title);
		tvTitle.setVisibility(View.VISIBLE);
	}

	public void setListener(IRListener listener) {
		this.listener = listener;
	}

	/**
	 * The panel is hidden at once, but PopupWindow's own dismiss runs in a posted message, and any
	 * exception it throws is swallowed. The outer touch handler also goes through this override.
	 */
	@Override
	public void dismiss() {
		layoutContent.setVisibility(View.GONE);
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				try {
					superDismiss();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Calls PopupWindow's dismiss directly, bypassing the override. Called from outside, it closes
	 * the window without first hiding layoutContent.
	 */
	public void superDismiss() {
		super.dismiss();
	}

	public interface IRListener {
		public void onItemClicked(int index, String text);
	}

}
