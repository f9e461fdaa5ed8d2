/*
 * Logs a user in, opens the account screen from home's drawer, and changes the password there. A
 * too-short new password is refused in the app before any request. A wrong old password is refused
 * by the server, and only the correct old password finishes the screen. The server is then asked
 * directly to confirm that the old password fails and the new one works.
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
import com.jsdata.phase.app.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.calvenia.vpn.ui.AccountActivity;

@RunWith(AppTestRunner.class)
public class ChangePasswordTest {
    private final LoginFlow flow = new LoginFlow();

    @After
    public void stop() { flow.app.stop(); }

    @Test
    public void changePasswordFromAccountScreen() throws Exception {
        flow.loggedInHome("erin_01", "old12345");
        AccountActivity account = flow.openAccount();
        // For an account that has a password, the set-password row is hidden and only
        // change-password is offered.
        assertEquals(View.GONE, account.findViewById(R.id.cl_set_password).getVisibility());
        tap(account, R.id.cl_change_password);
        Activity change = flow.app.next();
        type(change, R.id.et_password_old, "wrong123");
        // The old password is also wrong at this point, yet the new-password message is the one
        // shown. The local check on the new password therefore runs before any request.
        type(change, R.id.et_password_new, "abc");
        tap(change, R.id.btn_confirm);
        assertEquals("Enter a new password", toast());
        type(change, R.id.et_password_new, "new12345");
        tap(change, R.id.btn_confirm);
        // This message comes back from the server, so it arrives asynchronously and is waited for.
        AppFlow.waitUntil("the server refuses the old password", () -> "The old password is wrong".equals(toast()));
        type(change, R.id.et_password_old, "old12345");
        tap(change, R.id.btn_confirm);
        AppFlow.waitUntil("change finishes", change::isFinishing);
        assertEquals("Password changed", toast());
        assertFalse(LoginFlow.logsIn("erin_01", "old12345"));
        assertTrue(LoginFlow.logsIn("erin_01", "new12345"));
    }
}
