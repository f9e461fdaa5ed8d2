/*
 * Resets the passwords of two accounts from the login screen's forgot-password link: once by
 * phone, once after switching to the email tab. Each run requests a code, reads it from the
 * server's record of sent codes, submits the code with a new password, and waits for the screen to
 * finish. The server is then asked to confirm that the old password fails and the new one works.
 * The phone run first submits a wrong code to see the server refuse it. The email run first types
 * an address without @ to see the app's local check.
 */
package com.calvenia.vpn.login;

import static com.calvenia.vpn.login.LoginFlow.tap;
import static com.calvenia.vpn.login.LoginFlow.toast;
import static com.calvenia.vpn.login.LoginFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.jsdata.phase.app.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.calvenia.vpn.ui.ForgetPasswordActivity;

@RunWith(AppTestRunner.class)
public class ForgetPasswordTest {
    private final LoginFlow flow = new LoginFlow();

    @After
    public void stop() { flow.app.stop(); }

    /** Reset by phone (the default tab) and by email: each new password logs in, the old one fails. */
    @Test
    public void resetByPhoneAndByEmail() throws Exception {
        LoginActivity login = flow.openLogin();
        // Users are added only after openLogin, because the server is started through home()
        // inside it.
        flow.app.server.addUser("13600000004", "old12345");
        flow.app.server.addUser("dave@example.com", "old12345");
        tap(login, R.id.tv_forget_password);
        Activity forget = flow.app.next();
        assertTrue(forget instanceof ForgetPasswordActivity);
        type(forget, R.id.et_phone, "13600000004");
        tap(forget, R.id.ctv_code);
        AppFlow.waitUntil("the code is sent", () -> flow.app.server.getLastCode("13600000004") != null);
        // This code does not match the one sent, so the server rejects the reset and the screen
        // stays open for a retry.
        type(forget, R.id.et_code, "999999x");
        type(forget, R.id.et_password, "new12345");
        tap(forget, R.id.btn_confirm);
        AppFlow.waitUntil("the server refuses the code", () -> "Verification code is wrong or expired".equals(toast()));
        // Only the code is retyped; the new password typed earlier is still in its field.
        type(forget, R.id.et_code, flow.app.server.getLastCode("13600000004"));
        tap(forget, R.id.btn_confirm);
        AppFlow.waitUntil("reset finishes", forget::isFinishing);
        assertEquals("Password changed", toast());
        assertFalse(LoginFlow.logsIn("13600000004", "old12345"));
        assertTrue(LoginFlow.logsIn("13600000004", "new12345"));

        // The first reset screen has finished, so the login screen is back on top and opens a
        // second forgot-password screen for email.
        tap(login, R.id.tv_forget_password);
        Activity byMail = flow.app.next();
        tap(byMail, R.id.tv_email);
        type(byMail, R.id.et_email, "dave.example.com");
        tap(byMail, R.id.ctv_code);
        // Read straight after the tap: the malformed address is refused locally, before any code
        // is requested.
        assertEquals("Enter a valid email address", toast());
        type(byMail, R.id.et_email, "dave@example.com");
        tap(byMail, R.id.ctv_code);
        AppFlow.waitUntil("the code is sent", () -> flow.app.server.getLastCode("dave@example.com") != null);
        type(byMail, R.id.et_code, flow.app.server.getLastCode("dave@example.com"));
        type(byMail, R.id.et_password, "mail5678");
        tap(byMail, R.id.btn_confirm);
        AppFlow.waitUntil("reset finishes", byMail::isFinishing);
        assertFalse(LoginFlow.logsIn("dave@example.com", "old12345"));
        assertTrue(LoginFlow.logsIn("dave@example.com", "mail5678"));
    }
}
