/*
 * Logs in with an account and a password against the test server. A wrong password keeps the login
 * screen open and shows the server's error toast. The right password completes the login, which
 * LoginFlow.loggedIn then verifies.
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
public class PasswordLoginTest {
    private final LoginFlow flow = new LoginFlow();

    @After
    public void stop() { flow.app.stop(); }

    @Test
    public void accountAndPasswordLogIn() throws Exception {
        LoginActivity login = flow.openLogin();
        // The user only has to exist on the server before the login button is tapped, so adding it
        // after the screen opens is enough.
        flow.app.server.addUser("alice_01", "secret123");
        // The login button is disabled before any text is typed.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        type(login, R.id.et_account, "alice_01");
        type(login, R.id.et_password, "wrongpass");
        tap(login, R.id.btn_login);
        AppFlow.waitUntil("the server's error", () -> "Wrong account or password".equals(LoginFlow.toast()));
        // A failed login must leave the screen open so the user can try again in the same fields.
        assertFalse(login.isFinishing());

        type(login, R.id.et_password, "secret123");
        tap(login, R.id.btn_login);
        flow.loggedIn(login, "alice_01");
    }
}
