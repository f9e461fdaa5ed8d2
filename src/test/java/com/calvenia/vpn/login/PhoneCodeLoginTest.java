/*
 * Logs in by SMS code. The test switches to the phone form, asks the server for a code, checks
 * that the code button counts down and is disabled, and then types the code the server recorded to
 * complete the login.
 */
package com.calvenia.vpn.login;

import static com.calvenia.vpn.login.LoginFlow.tap;
import static com.calvenia.vpn.login.LoginFlow.type;
import static org.junit.Assert.assertFalse;

import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.jsdata.phase.app.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class PhoneCodeLoginTest {
    private final LoginFlow flow = new LoginFlow();

    @After
    public void stop() { flow.app.stop(); }

    @Test
    public void smsCodeWithCountdownLogsIn() throws Exception {
        LoginActivity login = flow.openLogin();
        flow.app.server.addUser("13800000001", "secret123");
        tap(login, R.id.tv_phone_code);
        // The number is typed with spaces, but the server records the code under the number
        // without spaces, so the app must strip the spaces before sending.
        type(login, R.id.et_phone, "138 0000 0001");
        // The button's label is saved before the tap, so any change to it afterwards shows that
        // the countdown has started.
        String label = ((android.widget.TextView) login.findViewById(R.id.ctv_code)).getText().toString();
        tap(login, R.id.ctv_code);
        AppFlow.waitUntil("the code is sent", () -> flow.app.server.getLastCode("13800000001") != null);
        AppFlow.waitUntil("the countdown runs", () -> !label.equals(((android.widget.TextView) login.findViewById(R.id.ctv_code)).getText().toString()));
        // The code button stays disabled while the countdown runs, which stops a second request.
        assertFalse(login.findViewById(R.id.ctv_code).isEnabled());

        // The test reads the code from the server instead of a fixed value, so it must match
        // whatever code the server generated.
        type(login, R.id.et_code, flow.app.server.getLastCode("13800000001"));
        tap(login, R.id.btn_login);
        flow.loggedIn(login, "13800000001");
    }
}
