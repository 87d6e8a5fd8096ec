/*
 * Edits one text value and hands it back to the calling screen. The type extra picks the title, 0
 * for nickname and 1 for company. The finish button returns the text with RESULT_OK.
 */
package cn.brasazo.customer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garvodor.ZhongYiTrain.R;

import org.brasazo.ones.base.activity.ActionBarActivity;

public class NickNameActivity extends ActionBarActivity {

    private EditText editText;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.activity_nick_name);
        setActionBarRightBtnText(getResources().getString(R.string.finish_text));
        type=getIntent().getStringExtra("type");
        // A missing type or any other value leaves the title unset.
        if (!TextUtils.isEmpty(type)&&type.equals("0")){
            setActionBarTitle(getResources().getString(R.string.nickname));
        }else if (!TextUtils.isEmpty(type)&&type.equals("1")){
            setActionBarTitle(getResources().getString(R.string.company));
        }

        editText= (EditText) findViewById(R.id.nickname_et);
    }


    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
        Intent intent=new Intent();
        // The text is returned exactly as typed, empty included, under the nickname key for both
        // types.
        intent.putExtra("nickname",editText.getText().toString());
        setResult(RESULT_OK,intent);
        finish();
    }
}
