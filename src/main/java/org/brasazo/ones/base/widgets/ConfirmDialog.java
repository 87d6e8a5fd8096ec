/*
 * A confirmation dialog with a title, a message and two buttons, inflated from dialog_confirm as
 * soon as it is constructed. Each constructor runs initView, which adds the layout and routes both
 * buttons to this dialog's onClick. The text setters return the same dialog, so calls can be
 * chained before show(). A registered OnButtonClickedListener takes over both buttons; without
 * one, either button just closes the dialog.
 */
package org.brasazo.ones.base.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvodor.ZhongYiTrain.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private TextView tvTitle;
    private TextView tvContent;
    private Button btnNavigation;
    private Button btnPositive;
    private View line;

    /**
     * Kept so the setters that take a resource id can resolve strings after construction.
     */
    private Context mContext;

    private OnButtonClickedListener listener;
    public interface OnButtonClickedListener{
        public void onNavigationBtnClicked(View v);
        public void onPositiveBtnClicked(View v);
    }

    /**
     * Holds only the dialog built by the latest getInstance call; each call replaces it, so an
     * earlier dialog is never handed back.
     */
    private static ConfirmDialog mInstance;
    public static ConfirmDialog getInstance(Context context){
        // Always builds a new dialog with the dialog_style theme rather than reusing mInstance.
        mInstance = new ConfirmDialog(context, R.style.dialog_style);
        return mInstance;
    }

    public ConfirmDialog(Context context) {
        super(context);
        initView(context);
    }

    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    protected ConfirmDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        View inflate = View.inflate(mContext, R.layout.dialog_confirm, null);
        // The layout is added rather than set as the content view, sized to wrap its content; the
        // findViewById calls below only find the views after this step.
        addContentView(inflate, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        tvTitle = (TextView) findViewById(R.id.dialog_title);
        tvContent = (TextView) findViewById(R.id.dialog_content);
        btnNavigation = (Button) findViewById(R.id.btn_dialog_navigation);
        btnPositive = (Button) findViewById(R.id.btn_dialog_positive);
        line = (View) findViewById(R.id.line);
        btnNavigation.setOnClickListener(this);
        btnPositive.setOnClickListener(this);
    }

    /**
     * Resolves resId through the saved context; appending an empty string turns the result into a
     * plain String.
     */
    public ConfirmDialog setDialogTitle(int resId){
        if(tvTitle!=null){

            // Padding is in pixels, and this call also sets any left and right padding the layout
            // gave the title to zero.
            tvTitle.setPadding(0, 15, 0, 15);
            tvTitle.setText(mContext.getString(resId)+"");

        }
        return this;
    }
    public ConfirmDialog setDialogTitle(CharSequence title){
        if(tvTitle!=null){

            tvTitle.setPadding(0, 15, 0, 15);
            // Because of the concatenation, a null title shows the text "null" rather than
            // clearing the view.
            tvTitle.setText(title+"");

        }
        return this;
    }
    public ConfirmDialog setDialogContent(int resId){
        if(tvContent!=null){
            tvContent.setText(mContext.getString(resId)+"");
        }
        return this;
    }
    public ConfirmDialog setDialogContent(CharSequence content){
        if(tvContent!=null){
            tvContent.setText(content+"");
        }
        return this;
    }
    public ConfirmDialog setNavigationText(int resId){
        if(btnNavigation!=null){
            btnNavigation.setText(mContext.getString(resId)+"");
        }
        return this;
    }
    public ConfirmDialog setNavigationText(CharSequence text){
        if(btnNavigation!=null){
            btnNavigation.setText(text+"");
        }
        return this;
    }
    public ConfirmDialog setPositiveText(int resId){
        if(btnPositive!=null){
            btnPositive.setText(mContext.getString(resId)+"");
        }
        return this;
    }
    public ConfirmDialog setPositiveText(CharSequence text){
        if(btnPositive!=null){
            btnPositive.setText(text+"");
        }
        return this;
    }
    /**
     * Passing null restores the default, where both buttons simply dismiss.
     */
    public ConfirmDialog setOnBtnClickedListener(OnButtonClickedListener listener){
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // When a listener is set it must dismiss the dialog itself, because the dialog stays open
        // after either callback returns.
        switch(v.getId()){
            case R.id.btn_dialog_navigation:
                if(listener!=null)
                    listener.onNavigationBtnClicked(v);
                else
                    dismiss();
                break;

            case R.id.btn_dialog_positive:
                if(listener!=null)
                    listener.onPositiveBtnClicked(v);
                else
                    dismiss();
                break;
        }

    }
}
