/*
 * Checks that the login screen's widgets follow the API config flags held by the test server. The
 * test opens the login screen through LoginFlow, changes flags on the server, asks
 * CommonRepository to fetch the config again, and then waits for the widgets to change. The server
 * keeps each flag for the whole test, so every step starts from the flags the step before it left.
 */
package com.calvenia.vpn.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.jsdata.phase.app.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.calvenia.datacenter.repository.CommonRepository;

@RunWith(AppTestRunner.class)
public class LoginFormTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own LoginFlow and
     * app; stop() tears that app down.
     */
    private final LoginFlow flow = new LoginFlow();

    /**
     * Runs after the test even when an assertion fails, so the app that openLogin started is
     * always stopped.
     */
    @After
    public void stop() { flow.app.stop(); }

    /**
     * Gives View.VISIBLE, INVISIBLE or GONE. The id must exist in the activity's current layout,
     * or findViewById returns null and the call throws a NullPointerException.
     */
    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** The form follows the config, and is rebuilt when a new config arrives. */
    @Test
    public void formFollowsTheConfig() throws Exception {
        LoginActivity login = flow.openLogin();
        assertEquals(View.VISIBLE, shown(login, R.id.tv_account));
        assertEquals(View.VISIBLE, shown(login, R.id.tv_phone_code));
        assertEquals(View.VISIBLE, shown(login, R.id.et_account));
        assertEquals(View.GONE, shown(login, R.id.et_phone));
        assertEquals(View.VISIBLE, shown(login, R.id.btn_guest));
        assertEquals(View.VISIBLE, shown(login, R.id.iv_google));
        assertEquals(View.GONE, shown(login, R.id.tv_register));

        flow.app.server.setApiConfig("is_phone_code_login", false);
        flow.app.server.setApiConfig("is_guest_register", false);
        flow.app.server.setApiConfig("is_google_login", false);
        // subscribe() only starts the refresh, and the form changes later, so the next line polls
        // for the change instead of asserting at once.
        CommonRepository.getInstance().refreshApiConfig().subscribe();
        // tv_phone_code turning GONE marks the rebuild as done, and the checks after it read the
        // rebuilt form.
        AppFlow.waitUntil("the form is rebuilt", () -> shown(login, R.id.tv_phone_code) == View.GONE);
        assertEquals(View.VISIBLE, shown(login, R.id.et_account));
        assertEquals(View.VISIBLE, shown(login, R.id.tv_register));
        assertEquals(View.GONE, shown(login, R.id.ll_bottom_login));

        // The guest and Google flags are still false from the step before, so now only the
        // phone-code flag is on.
        flow.app.server.setApiConfig("is_account_login", false);
        flow.app.server.setApiConfig("is_phone_code_login", true);
        CommonRepository.getInstance().refreshApiConfig().subscribe();
        AppFlow.waitUntil("the phone form", () -> shown(login, R.id.et_phone) == View.VISIBLE);
        assertEquals(View.GONE, shown(login, R.id.et_account));
        assertEquals(View.GONE, shown(login, R.id.tv_forget_password));
        // only the phone form's own watchers follow the typing: the earlier forms restyle nothing
        EditText phone = login.findViewById(R.id.et_phone);
        // The size is read before typing and compared with zero tolerance, so any restyling by a
        // leftover watcher would fail the test.
        float size = phone.getTextSize();
        phone.setText("5551234");
        assertEquals(size, phone.getTextSize(), 0f);

        flow.app.server.setApiConfig("is_phone_code_login", false);
        CommonRepository.getInstance().refreshApiConfig().subscribe();
        // With both the account and phone-code flags off, the whole top login area is hidden.
        AppFlow.waitUntil("no form", () -> shown(login, R.id.cl_top_login) == View.GONE);
    }
}
