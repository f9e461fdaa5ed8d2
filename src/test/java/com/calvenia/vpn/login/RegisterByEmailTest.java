/*
 * Signs up by email from the login screen, under a config that filters email domains. The first
 * address is refused by the app before any code is sent. The second address fetches a real code
 * from the server, registers, returns to the login screen and ends logged in.
 */
package com.calvenia.vpn.login;

import static com.calvenia.vpn.login.LoginFlow.tap;
import static com.calvenia.vpn.login.LoginFlow.toast;
import static com.calvenia.vpn.login.LoginFlow.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.jsdata.phase.app.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import java.util.List;

@RunWith(AppTestRunner.class)
public class RegisterByEmailTest {
    private final LoginFlow flow = new LoginFlow();

    @After
    public void stop() { flow.app.stop(); }

    /** Email sign-up: the deny list refuses its domain, a listed-free address signs up and logs in. */
    @Test
    public void emailSignUpFollowsTheMailFilter() throws Exception {
        // With guest sign-up off, the login screen shows the register link, as LoginFormTest also
        // checks.
        flow.app.server.setApiConfig("is_guest_register", false);
        // This test expects mode 2 to refuse the domains in mail_filter_list.
        flow.app.server.setApiConfig("mail_filter_mode", 2);
        flow.app.server.setApiConfig("mail_filter_list", List.of("blocked.com"));
        LoginActivity login = flow.openLogin();
        tap(login, R.id.tv_register);
        Activity register = flow.app.next();
        tap(register, R.id.tv_email);
        assertEquals(View.VISIBLE, register.findViewById(R.id.et_email).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.et_phone).getVisibility());
        // The domain is typed in mixed case yet still matches "blocked.com", so the check ignores
        // case. The toast repeats the domain exactly as typed.
        type(register, R.id.et_email, "carol@Blocked.COM");
        // The code and password are filled in so that the refusal can only come from the domain
        // check. The code here is never checked by the server.
        type(register, R.id.et_code, "000000");
        type(register, R.id.et_password, "mail1234");
        tap(register, R.id.btn_register);
        assertEquals("Email addresses ending in Blocked.COM can't be used", toast());

        // The password typed earlier is still in its field, so only the address and the code
        // change.
        type(register, R.id.et_email, "carol@example.com");
        tap(register, R.id.ctv_code);
        AppFlow.waitUntil("the code is sent", () -> flow.app.server.getLastCode("carol@example.com") != null);
        type(register, R.id.et_code, flow.app.server.getLastCode("carol@example.com"));
        tap(register, R.id.btn_register);
        // Registering closes the register screen and brings the user back to the login screen that
        // opened it.
        LoginFlow.finishInto(register, login);
        flow.loggedIn(login, "carol@example.com");
    }
}
