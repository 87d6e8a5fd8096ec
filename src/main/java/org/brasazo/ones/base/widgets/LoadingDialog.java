/*
 * A full-screen popup that shows a progress layout over an activity's decor view; getInstance
 * inflates the layout and wires its content area for taps. show() displays it at once when the
 * activity window is active, or else schedules one retry half a second later. dismiss() hides it
 * 200 ms later, and the isShowPending flag links the two so that a dismiss cancels a pending
 * retry. Both use new Handler(), so they must run on a thread with a Looper, normally the main
 * thread.
 */
package org.brasazo.ones.base.widgets;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;
import com.garvodor.ZhongYiTrain.R;

public class LoadingDialog extends PopupWindow implements View.OnClickListener {
    private View view;
    private Activity context;

    private LinearLayout layoutContent;
    private TextView tvTitle;

    /**
     * Checked when the content area is tapped; false keeps the popup up until dismiss is called
     * from code.
     */
    private boolean isCancelable = true;
    // set while a retry of show is pending; dismiss clears it so the retry shows nothing
    private boolean isShowPending = false;

    public LoadingDialog(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public void setCancelable(boolean isCancelable){
        this.isCancelable = isCancelable;
    }

    public static LoadingDialog getInstance(Activity context) {
        // Only this factory sets view, context and the other fields; the public constructor leaves
        // them null.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        LoadingDialog pop = new LoadingDialog(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pop.view = view;
        pop.context = context;
        pop.layoutContent = (LinearLayout) view.findViewById(R.id.layout_content);
        pop.tvTitle = (TextView) view.findViewById(R.id.tv_title);
        pop.layoutContent.setOnClickListener(pop);
        return pop;
    }

    public void show(){
        try {
            if(!isShowing()){
                if(context.getWindow().isActive()){
                    showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }else{
                    // window not ready yet, retry once after a short delay
                    isShowPending = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(isShowPending && context.getWindow().isActive()){
                                    isShowPending = false;
                                    // The retry anchors with bottom gravity, unlike the center
                                    // gravity of the immediate path; if the window is still
                                    // inactive at this point, nothing more is tried.
                                    showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                                }

                            }catch (Exception e){
                                CrashReport.postCatchedException(e);
                            }
                        }
                    }, 500);
                }
            }
        }catch (Exception e){
            CrashReport.postCatchedException(e);
        }
    }

    public void setTitle(String title){
        tvTitle.setText(title);
    }

    @Override
    public void dismiss() {
        isShowPending = false;
        // The actual dismissal runs 200 ms later through superDismiss, and any exception it throws
        // is dropped; call superDismiss directly to hide the popup at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    superDismiss();
                }catch (Exception e){}
            }
        }, 200);
    }

    public void superDismiss(){
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if(isCancelable)
            dismiss();
    }
}
