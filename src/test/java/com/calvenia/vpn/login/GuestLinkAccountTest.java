/*
 * Logs in as a guest, then links a user name and password to the guest from home's register
 * button. A user name containing a space is refused by the app's check with its message. A valid
 * name finishes the link screen, and home then shows that account. Finally the server must accept
 * the name with the password typed earlier.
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
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.vpn.ui.LinkAccountActivity;

@RunWith(AppTestRunner.class)
public class GuestLinkAccountTest {
    private final LoginFlow flow = new LoginFlow();

    @After
    public void stop() { flow.app.stop(); }

    /** Guest login, then the guest links a user name and password (mine → sign up). */
    @Test
    public void guestLogsInAndLinksAnAccount() throws Exception {
        LoginActivity login = flow.openLogin();
        tap(login, R.id.btn_guest);
        AppFlow.waitUntil("login finishes", login::isFinishing);
        // Guest login counts as done only when the self info says guest and home has hidden the
        // sign-in prompt. Both update asynchronously, so both are waited for.
        AppFlow.waitUntil("the guest is logged in", () -> SelfInfoProxy.getInstance().info != null
                && SelfInfoProxy.getInstance().info.isIs_guest()
                && flow.main.findViewById(R.id.tv_vip_login).getVisibility() != View.VISIBLE);

        // The register button is shown to a guest, and it opens the link-account screen.
        assertEquals(View.VISIBLE, flow.main.findViewById(R.id.btn_register).getVisibility());
        flow.main.findViewById(R.id.btn_register).performClick();
        AppFlow.idle();
        Activity link = flow.app.next();
        assertTrue(link instanceof LinkAccountActivity);
        type(link, R.id.et_username, "ab c");
        type(link, R.id.et_password, "secret123");
        tap(link, R.id.btn_link);
        // The message is compared with the app's string resource, so the check does not depend on
        // its wording.
        assertEquals(link.getString(R.string.app_register_wrong_account), toast());
        // Only the user name is retyped; the password typed earlier stays in its field.
        type(link, R.id.et_username, "linked_01");
        tap(link, R.id.btn_link);
        AppFlow.waitUntil("link finishes", link::isFinishing);
        AppFlow.waitUntil("home shows the account", () -> flow.homeShows("linked_01"));
        assertTrue(LoginFlow.logsIn("linked_01", "secret123"));
    }
}
