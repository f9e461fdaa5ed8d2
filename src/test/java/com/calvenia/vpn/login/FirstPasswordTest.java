/*
 * Logs in an unregistered phone number with a verification code, which leads to the third-party
 * sign-up screen. Skipping that screen hands its result back to login, and the login completes.
 * Because the new account has no password, the account screen offers only set-password. Once a
 * password is set, the server accepts the number with it.
 */
package com.calvenia.vpn.login;

import static com.calvenia.vpn.login.LoginFlow.tap;
import static com.calvenia.vpn.login.LoginFlow.toast;
import static com.calvenia.vpn.login.LoginFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.calvenia.vpn.ui.RegisterByThirdActivity;
import com.calvenia.vpn.ui.AccountActivity;

@RunWith(AppTestRunner.class)
public class FirstPasswordTest {
    private final LoginFlow flow = new LoginFlow();

    @After
    public void stop() { flow.app.stop(); }

    /** An unknown number signs up on the third-party screen (skip), then sets its first password. */
    @Test
    public void unknownPhoneSignsUpThenSetsPassword() throws Exception {
        LoginActivity login = flow.openLogin();
        // Switches the login screen to phone-and-code mode.
        tap(login, R.id.tv_phone_code);
        type(login, R.id.et_phone, "13900000002");
        tap(login, R.id.ctv_code);
        // The code is read from the server's record of the last code sent to this number, so the
        // test waits until a send has happened.
        AppFlow.waitUntil("the code is sent", () -> flow.app.server.getLastCode("13900000002") != null);
        type(login, R.id.et_code, flow.app.server.getLastCode("13900000002"));
        tap(login, R.id.btn_login);
        Activity third = flow.app.next();
        assertTrue(third instanceof RegisterByThirdActivity);
        tap(third, R.id.tv_skip);
        // finishInto passes the finished screen's result code and intent to the login screen,
        // which then completes the login.
        LoginFlow.finishInto(third, login);
        flow.loggedIn(login, "13900000002");

        AccountActivity account = flow.openAccount();
        // A new account without a password shows set-password only; change-password is hidden.
        assertEquals(View.GONE, account.findViewById(R.id.cl_change_password).getVisibility());
        tap(account, R.id.cl_set_password);
        Activity set = flow.app.next();
        // Confirm stays disabled until a password is typed. tap asserts that the view is enabled,
        // so this check has to come before typing.
        assertFalse(set.findViewById(R.id.btn_confirm).isEnabled());
        type(set, R.id.et_password, "first123");
        tap(set, R.id.btn_confirm);
        AppFlow.waitUntil("set password finishes", set::isFinishing);
        assertEquals("Password set", toast());
        assertTrue(LoginFlow.logsIn("13900000002", "first123"));
    }
}
