/*
 * Signs in through the Google button with an account the server does not know, which leads to the
 * third-party sign-up screen. The server refuses an unknown invite code. The code of a user added
 * beforehand is then accepted, and the sign-up result is handed back to login. The logged-in
 * user's info finally reports a bound parent.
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
import com.calvenia.vpn.ui.RegisterByThirdActivity;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.stub.signin.GoogleCredentialProvider;

@RunWith(AppTestRunner.class)
public class GoogleLoginTest {
    private final LoginFlow flow = new LoginFlow();

    @After
    public void stop() { flow.app.stop(); }

    /** Google sign-in of an unknown account finishes on the third-party screen with an invite code. */
    @Test
    public void googleSignInRegistersWithInviteCode() throws Exception {
        LoginActivity login = flow.openLogin();
        // addUser returns the new user's id, and inviteCodeOf derives that user's invite code from
        // it.
        int inviter = flow.app.server.addUser("inviter_01", "secret123");
        assertEquals(View.VISIBLE, login.findViewById(R.id.iv_google).getVisibility());
        tap(login, R.id.iv_google);
        Activity third = flow.app.next();
        assertTrue(third instanceof RegisterByThirdActivity);
        type(third, R.id.et_invite_code, "NOSUCH");
        tap(third, R.id.btn_register);
        // The refusal comes from the server, so the test waits for the toast instead of reading it
        // at once.
        AppFlow.waitUntil("the server refuses the code", () -> "The invite code is invalid".equals(toast()));
        type(third, R.id.et_invite_code, LoginFlow.inviteCodeOf(inviter));
        tap(third, R.id.btn_register);
        LoginFlow.finishInto(third, login);
        // Home must show the account that the Google credential provider supplies.
        flow.loggedIn(login, GoogleCredentialProvider.ACCOUNT);
        // is_bind_parent being true shows that the accepted invite code linked the new account to
        // the inviter.
        assertTrue(SelfInfoProxy.getInstance().info.isIs_bind_parent());
    }
}
