/*
 * Screen that sends a verification code to a phone number and then either passes the code on to a
 * password screen or submits a change of the bound phone number. The "type" intent extra picks the
 * flow: "0" or "2" for password, "1" for phone change. Tapping the code view posts a send request,
 * and a successful reply starts a 60-second countdown that the handler drives by re-posting itself
 * each second. The isSend flag blocks a second send until the countdown ends or the request fails,
 * and OK results from the follow-on screens are passed back to the caller.
 */
package cn.brasazo.customer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.utils.HttpUrlUtils;

import com.garvodor.ZhongYiTrain.R;

import java.util.HashMap;
import java.util.Map;

import org.brasazo.ones.base.activity.ActionBarActivity;
import org.brasazo.ones.base.dataBean.ResponseResult;
import org.brasazo.ones.base.utils.SharedPreferenceUtil;
import org.brasazo.ones.base.utils.ToastUtils;

/** 获取验证码界面 */
public class GetCodeActivity extends ActionBarActivity {
	private String type;
	private String phoneNum;
	/**
	 * Seconds left on the countdown; set back to 60 once it reaches zero so the next send starts
	 * fresh.
	 */
	private int second = 60;
	private TextView getCode;
	/**
	 * True while a new send is allowed; cleared on tap and restored on a failed reply or when the
	 * countdown ends.
	 */
	private boolean isSend = true;
	private final int SEND_CODE_TIME = 1;
	/**
	 * Request codes for the two follow-on screens, matched again in onActivityResult.
	 */
	private final int PASSWORD = 0;
	private final int PHONE = 1;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SEND_CODE_TIME) {
				// Each message decrements first, so the message seen at 60 shows 59s, and the one
				// seen at 1 shows 0s. The message after that lands in the else branch and restores
				// the button.
				if (second > 0) {
					second--;
					getCode.setText(Html.fromHtml("重新发送" + "<font color='#2299ed'>" + second + "s</font>"));
					mHandler.sendEmptyMessageDelayed(SEND_CODE_TIME, 1000);
				} else {
					getCode.setText("获取验证码");
					second = 60;
					isSend = true;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.activity_get_code);
		type = getIntent().getStringExtra("type");
		phoneNum = getIntent().getStringExtra("phoneNum");
		final EditText phoneEdit = (EditText) findViewById(R.id.edit_phone);
		final EditText code = (EditText) findViewById(R.id.code_edit);
		getCode = (TextView) findViewById(R.id.get_code_tv);
		if (!TextUtils.isEmpty(phoneNum)) {
			phoneEdit.setText(phoneNum + "");
		}
		Button next = (Button) findViewById(R.id.next_btn);
		// With no type extra, no listeners are attached, so neither the next button nor the code
		// view reacts.
		if (!TextUtils.isEmpty(type)) {
			if (type.equals("0") || type.equals("2"))
				setActionBarTitle(getResources().getString(R.string.change_password));
			else if (type.equals("1")) {
				// A stored user name selects the "change phone" title; without one the screen is
				// titled for binding a phone.
				String name = SharedPreferenceUtil.getString(this, "userName");
				if (!TextUtils.isEmpty(name))
					setActionBarTitle(getResources().getString(R.string.change_phone));
				else
					setActionBarTitle(getResources().getString(R.string.binding_phone));
			}
			next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// An empty code stops here with a hint toast, before any flow is started.
					if (TextUtils.isEmpty(code.getText() + "")) {
						ToastUtils.showToastShort(getResources().getString(R.string.register_hint_code));
						return;
					}
					// In the password flow the code is not sent anywhere from this screen; it goes
					// to PasswordActivity along with the phone number.
					if (type.equals("0") || type.equals("2")) {
						Intent intent = new Intent(GetCodeActivity.this, PasswordActivity.class);
						intent.putExtra("code", code.getText() + "");
						intent.putExtra("phoneNum", phoneNum + "");
						startActivityForResult(intent, PASSWORD);
					} else if (type.equals("1"))
						changePhone(phoneNum, code.getText() + "");
				}
			});
			getCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The number sent is the edit field's text; it is kept so the next step checks and
					// binds the code with the number it was sent to.
					String typed = phoneEdit.getText() + "";
					if (isSend && !TextUtils.isEmpty(typed)) {
						phoneNum = typed;
						sendCode(phoneNum);
						isSend = false;
					}
				}
			});
		}
	}
	/**发送验证码*/
	private void sendCode(String phoneNum) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phoneNum);
		if (type.equals("0") || "2".equals(type))
			mRequestTask.addHttpPostRequest(HttpUrlUtils.FORGET_CODE_INT, HttpUrlUtils.FORGET_CODE, params, this);
		else if (type.equals("1"))
			mRequestTask.addHttpPostRequest(HttpUrlUtils.GET_CHANGE_PHONE_CODE_INT, 
					HttpUrlUtils.GET_CHANGE_PHONE_CODE_URL, params, this);
	}

	/**修改绑定手机号码*/
	private void changePhone(final String phoneNum, String code) {
		Map<String, String> params = new HashMap<String, String>();
		// The change request carries the app's current token along with the number and code.
		params.put("token", AppContext.getInstance().getToken());
		params.put("phone", phoneNum);
		params.put("code", code);
		mRequestTask.addHttpPostRequest(HttpUrlUtils.GET_CHANGE_PHONE_INT, HttpUrlUtils.GET_CHANGE_PHONE_URL, params, this);
	}

	@Override
	public void onRequestFinished(int requestType, ResponseResult result) {
		super.onRequestFinished(requestType, result);
		switch (requestType) {
		case HttpUrlUtils.FORGET_CODE_INT:
		case HttpUrlUtils.GET_CHANGE_PHONE_CODE_INT:
			// A result code of 0 counts as success and starts the countdown.
			if (result.code == 0) {
				mHandler.sendEmptyMessage(SEND_CODE_TIME);
			} else {
				ToastUtils.showToastLong(result.getMsg() + "");
				// On failure the error message is shown and sending is re-enabled at once.
				isSend = true;
			}
			break;
		case HttpUrlUtils.GET_CHANGE_PHONE_INT:
			if (result.code == 0) {
				// A successful change opens the success screen under the PHONE request code.
				startActivityForResult(new Intent(GetCodeActivity.this, PhoneSuccessActivity.class), PHONE);
			}else
				ToastUtils.showToastLong(result.getMsg() + "");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// An OK result from the password screen is passed to the caller, and this screen closes.
		if (requestCode == PASSWORD && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		} else if (requestCode == PHONE && resultCode == RESULT_OK) {
			Intent i = new Intent();
			// The number handed back is the last one a code was sent to, or the one from the
			// intent if nothing was sent.
			i.putExtra("phoneNum", phoneNum);
			setResult(RESULT_OK, i);
			finish();
		}
	}

}
