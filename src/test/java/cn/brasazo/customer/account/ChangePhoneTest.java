package cn.brasazo.customer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.brasazo.customer.app.AppContext;
import cn.brasazo.customer.ui.GetCodeActivity;
import cn.brasazo.customer.ui.PersonInfoActivity;
import cn.brasazo.customer.ui.PhoneActivity;
import cn.brasazo.customer.ui.PhoneSuccessActivity;

import com.alibaba.fastjson.JSONObject;
import com.garvodor.ZhongYiTrain.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 6: change phone. The profile hides its row, so the test clicks the hidden row: the screens
 * behind it still work.
 */
public class ChangePhoneTest extends AccountTestBase {

    @Test
    public void changePhoneWithAnSmsCodeToTheNewNumber() {
        final JSONObject user = newUser("换号者");
        loginAs(user);
        final PersonInfoActivity info = start(PersonInfoActivity.class);
        // The HTTP answer arrives on another thread, so the test waits until the nickname row
        // shows this user; only then is the hidden row used.
        idleUntil(() -> "换号者".equals(rightText(info.findViewById(R.id.nickname))));
        View phoneRow = info.findViewById(R.id.phone_layout);
        assertEquals(View.GONE, phoneRow.getVisibility());
        // A view with GONE visibility still runs its click listener when performClick is called
        // directly.
        phoneRow.performClick();
        ShadowActivity.IntentForResult toPhone = startedForResult(info);
        // The profile row starts PhoneActivity for a result with type "1".
        assertEquals("1", toPhone.intent.getStringExtra("type"));

        PhoneActivity phoneScreen = start(PhoneActivity.class, toPhone.intent);
        // The phone screen starts filled in with the current number, which the test then replaces
        // with a free one.
        assertEquals(user.getString("phone"), ((EditText) phoneScreen.findViewById(R.id.edit_phone)).getText().toString());
        String newPhone = freePhone();
        setText(phoneScreen, R.id.edit_phone, newPhone);
        click(phoneScreen, R.id.next_btn);
        ShadowActivity.IntentForResult toCode = startedForResult(phoneScreen);

        final GetCodeActivity codeScreen = start(GetCodeActivity.class, toCode.intent);
        click(codeScreen, R.id.get_code_tv);
        String code = smsCode("phone", newPhone);
        // Picks a code that surely differs from the sent one (222222 if the server sent 111111,
        // otherwise 111111), so the server must refuse it with the expired-or-wrong toast.
        setText(codeScreen, R.id.code_edit, code.equals("111111") ? "222222" : "111111");
        click(codeScreen, R.id.next_btn);
        idleUntilToast("验证码错误或已过期");
        setText(codeScreen, R.id.code_edit, code);
        click(codeScreen, R.id.next_btn);
        final ShadowActivity.IntentForResult[] toSuccess = new ShadowActivity.IntentForResult[1];
        // The one-element array carries the lambda's result out, since a lambda can only capture
        // effectively final locals; the loop waits until the code screen starts its next screen.
        idleUntil(() -> (toSuccess[0] = startedForResult(codeScreen)) != null);
        assertEquals(PhoneSuccessActivity.class.getName(), toSuccess[0].intent.getComponent().getClassName());
        assertEquals(newPhone, user.getString("phone"));

        PhoneSuccessActivity success = start(PhoneSuccessActivity.class, toSuccess[0].intent);
        click(success, R.id.success_btn);
        assertTrue(success.isFinishing());
        // Results travel back down the chain by hand: from the success screen to the code screen,
        // then to the phone screen (which must finish), then to the profile.
        shadowOf(codeScreen).receiveResult(toSuccess[0].intent, shadowOf(success).getResultCode(), null);
        shadowOf(phoneScreen).receiveResult(toCode.intent, shadowOf(codeScreen).getResultCode(), shadowOf(codeScreen).getResultIntent());
        assertTrue(phoneScreen.isFinishing());
        shadowOf(info).receiveResult(toPhone.intent, shadowOf(phoneScreen).getResultCode(), shadowOf(phoneScreen).getResultIntent());
        // Masking keeps the first three and the last four digits, for example 15012345678 becomes
        // 150****5678; freePhone always yields 11 digits, so substring(7) is the last four.
        assertEquals(newPhone.substring(0, 3) + "****" + newPhone.substring(7), rightText(phoneRow));
        assertFalse(info.isFinishing());
    }

    @Test
    public void theCodeGoesToTheNumberTypedOnTheCodeScreen() {
        final JSONObject user = newUser("改号码者");
        loginAs(user);
        // The intent is built by hand with one free number in phoneNum, while a different number
        // is typed into the screen.
        final GetCodeActivity codeScreen = start(GetCodeActivity.class, new Intent(AppContext.getInstance(), GetCodeActivity.class)
                .putExtra("type", "1").putExtra("phoneNum", freePhone()));
        String typed = freePhone();
        setText(codeScreen, R.id.edit_phone, typed);
        click(codeScreen, R.id.get_code_tv);
        setText(codeScreen, R.id.code_edit, smsCode("phone", typed));
        click(codeScreen, R.id.next_btn);
        // A started next screen means the server accepted the code; the phone it then stores must
        // be the typed one.
        idleUntil(() -> startedForResult(codeScreen) != null);
        assertEquals(typed, user.getString("phone"));
    }
}
