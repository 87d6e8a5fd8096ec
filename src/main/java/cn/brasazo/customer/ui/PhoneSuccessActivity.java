/*
 * Confirms a successful phone binding. Both the success button and onBack set RESULT_OK before
 * finishing, so the caller sees success however the page is left.
 */
package cn.brasazo.customer.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garvodor.ZhongYiTrain.R;

import org.brasazo.ones.base.activity.ActionBarActivity;

/**
 * 绑定手机成功页面
 */
public class PhoneSuccessActivity extends ActionBarActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_phone_success);
        setActionBarTitle(getResources().getString(R.string.binding_phone_success));
        Button success_btn=(Button) findViewById(R.id.success_btn);
        success_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBack(Activity activity){
        // The result is set before finish so that it reaches the caller.
        setResult(RESULT_OK);
        finish();
        super.onBack(activity);
    }
}
