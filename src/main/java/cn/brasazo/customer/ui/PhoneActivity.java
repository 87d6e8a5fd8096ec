/*
 * Collects a phone number for the flow chosen by the "type" extra and hands it to GetCodeActivity.
 * The type picks the action bar title and the button text. An OK result from the next step is
 * passed straight back to whoever opened this page, and then this page finishes.
 */
package cn.brasazo.customer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.brasazo.customer.utils.CheckUtils;

import com.garvodor.ZhongYiTrain.R;

import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.utils.SharedPreferenceUtil;
import org.brasazo.ones.base.utils.ToastUtils;

/**
 * 输入手机号页面
 */
public class PhoneActivity extends ActionBarActivity{
    private final int NEXT_RESTULE=0;
    private String type;//页面类型   0:修改密码 1:绑定/更换手机 2:忘记密码

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_phone);
        type=getIntent().getStringExtra("type");
        final EditText phone=(EditText)findViewById(R.id.edit_phone);
        Button next_btn=(Button)findViewById(R.id.next_btn);
        String phoneString=SharedPreferenceUtil.getString(this,"userName");
        // The next button gets its listener only when type is non-empty. A type other than "0",
        // "1" or "2" keeps the layout's own title and text but still proceeds to GetCodeActivity.
        if(!TextUtils.isEmpty(type)){
            if(type.equals("0")){
                setActionBarTitle(getResources().getString(R.string.change_password));
                next_btn.setText(getResources().getString(R.string.register_btn_code));
            }else if(type.equals("1")){
                // For type "1" with a cached login name, the field is prefilled and the texts
                // describe changing the phone; otherwise they describe binding one.
                if(!TextUtils.isEmpty(phoneString)){
                    phone.setText(""+phoneString);
                    setActionBarTitle(getResources().getString(R.string.change_phone));
                    next_btn.setText(getResources().getString(R.string.change_phone));
                }else{
                    setActionBarTitle(getResources().getString(R.string.binding_phone));
                    next_btn.setText(getResources().getString(R.string.next));
                }
            }else if(type.equals("2")){
                setActionBarTitle(getResources().getString(R.string.login_btn_forget_pwd));
                next_btn.setText(getResources().getString(R.string.next));
            }
            next_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    // ""+ turns the Editable into a String. The number must pass
                    // CheckUtils.isMobileNO, and the same type is forwarded so GetCodeActivity
                    // follows the same flow.
                    if(!TextUtils.isEmpty(""+phone.getText())&& CheckUtils.isMobileNO(""+phone.getText())){
                        Intent intent=new Intent(PhoneActivity.this,GetCodeActivity.class);
                        intent.putExtra("phoneNum",""+phone.getText());
                        intent.putExtra("type",type);
                        startActivityForResult(intent,NEXT_RESTULE);
                    }else{
                        ToastUtils.showToastShort(getResources().getString(R.string.true_phone_num));
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is forwarded. Its data goes back unchanged when present, such as the
        // "phoneNum" that PersonInfoActivity masks. A cancelled result leaves this page open.
        if(requestCode==NEXT_RESTULE&&resultCode==RESULT_OK){
            if(data!=null){
                setResult(RESULT_OK,data);
                finish();
            }else{
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
