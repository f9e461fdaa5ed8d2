/*
 * Signs up by phone number, using a code from the server and an invite code that belongs to an
 * existing user. A password the app rejects first shows its prompt toast. The corrected password
 * completes the sign-up, returns to the login screen and logs in, and LoginFlow.logsIn then
 * confirms the new credentials.
 */
package com.calvenia.vpn.login;

import static com.calvenia.vpn.login.LoginFlow.tap;
import static com.calvenia.vpn.login.LoginFlow.toast;
import static com.calvenia.vpn.login.LoginFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.jsdata.phase.app.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.calvenia.vpn.ui.RegisterActivity;

@RunWith(AppTestRunner.class)
public class RegisterByPhoneTest {
    private final LoginFlow flow = new LoginFlow();

    @After
    public void stop() { flow.app.stop(); }

    @Test
    public void phoneSignUpWithCodeAndInviteLogsIn() throws Exception {
        flow.app.server.setApiConfig("is_guest_register", false);
        LoginActivity login = flow.openLogin();
        // addUser returns the user's id, and LoginFlow.inviteCodeOf turns that id into the invite
        // code typed below.
        int inviter = flow.app.server.addUser("inviter_01", "secret123");
        tap(login, R.id.tv_register);
        Activity register = flow.app.next();
        assertTrue(register instanceof RegisterActivity);
        // When the screen opens, both the email tab and the phone field are visible, so phone
        // sign-up is the starting form.
        assertEquals(View.VISIBLE, register.findViewById(R.id.tv_email).getVisibility());
        assertEquals(View.VISIBLE, register.findViewById(R.id.et_phone).getVisibility());
        type(register, R.id.et_phone, "13700000003");
        tap(register, R.id.ctv_code);
        AppFlow.waitUntil("the code is sent", () -> flow.app.server.getLastCode("13700000003") != null);
        type(register, R.id.et_code, flow.app.server.getLastCode("13700000003"));
        // The app rejects "pass 1" with the password prompt before registering. The code, phone
        // and invite fields keep their values for the retry.
        type(register, R.id.et_password, "pass 1");
        type(register, R.id.et_invite_code, LoginFlow.inviteCodeOf(inviter));
        tap(register, R.id.btn_register);
        assertEquals(register.getString(R.string.app_register_password_prompt), toast());
        type(register, R.id.et_password, "phone123");
        tap(register, R.id.btn_register);
        // The register screen finishes into the login screen, and the login then completes there.
        LoginFlow.finishInto(register, login);
        flow.loggedIn(login, "13700000003");
        // Logs in again, separately, with the new password, which proves the server stored the
        // account under the typed number.
        assertTrue(LoginFlow.logsIn("13700000003", "phone123"));
    }
}
