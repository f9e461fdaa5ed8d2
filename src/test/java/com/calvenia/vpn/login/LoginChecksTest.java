/*
 * Checks the login screen's local behaviour without any successful request. The eye button
 * switches the password field between shown and masked. Password login refuses a blank account and
 * a too-short password, each with its own toast. In phone-code mode the login button starts
 * disabled. A number the app rejects is refused both on login and on the send-code button, and the
 * screen never finishes.
 */
package com.calvenia.vpn.login;

import static com.calvenia.vpn.login.LoginFlow.tap;
import static com.calvenia.vpn.login.LoginFlow.toast;
import static com.calvenia.vpn.login.LoginFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.jsdata.phase.app.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

@RunWith(AppTestRunner.class)
public class LoginChecksTest {
    private final LoginFlow flow = new LoginFlow();

    @After
    public void stop() { flow.app.stop(); }

    /** Password visibility, and the checks made before a request, each with its message. */
    @Test
    public void passwordVisibilityAndChecks() throws Exception {
        LoginActivity login = flow.openLogin();
        EditText password = login.findViewById(R.id.et_password);
        // Two taps check both directions: first shown as plain text, then masked again.
        tap(login, R.id.iv_password_visible);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        tap(login, R.id.iv_password_visible);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // An account made only of spaces gets the empty-account message.
        type(login, R.id.et_account, "   ");
        type(login, R.id.et_password, "secret123");
        tap(login, R.id.btn_login);
        assertEquals("Enter your account", toast());
        type(login, R.id.et_account, "frank_01");
        type(login, R.id.et_password, "no");
        tap(login, R.id.btn_login);
        // The short-password message is compared with its string resource rather than fixed text.
        assertEquals(login.getString(R.string.app_register_password_prompt), toast());

        tap(login, R.id.tv_phone_code);
        // Login starts disabled in phone-code mode. Typing the phone and code below enables it,
        // which the later tap's enabled assertion needs.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_phone, "2380000000");
        type(login, R.id.et_code, "123456");
        tap(login, R.id.btn_login);
        // The app refuses this number before any request.
        assertEquals("Enter a valid phone number", toast());
        tap(login, R.id.ctv_code);
        // The send-code button applies the same phone check and shows the same message.
        assertEquals("Enter a valid phone number", toast());
        // None of the refused attempts closes the login screen.
        assertFalse(login.isFinishing());
    }
}
