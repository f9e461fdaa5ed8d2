/*
 * Checks that the login manager shares one login screen among all waiting login calls, and fails
 * each of them when the user backs out. Two subscriptions to LoginManager.login() are made while
 * the login screen is already open. No second screen is started, and a recreate leaves both calls
 * waiting. The return button then delivers the same cancel error to both. Afterwards the manager
 * no longer reports a login in progress, so home's sign-in prompt opens a new login screen.
 */
package com.calvenia.vpn.login;

import static com.calvenia.vpn.login.LoginFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.ActivityUtils;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.jsdata.phase.app.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.vpn.manager.LoginManager;
import java.util.ArrayList;
import java.util.List;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class CancelLoginTest {
    private final LoginFlow flow = new LoginFlow();

    @After
    public void stop() { flow.app.stop(); }

    /** Every caller waiting on the open login screen gets the cancel error; a later login opens it again. */
    @Test
    public void backCancelsEveryWaitingLogin() throws Exception {
        LoginActivity login = flow.openLogin();
        List<Throwable> errors = new ArrayList<>();
        LoginManager.getInstance().login().subscribe(r -> { }, errors::add);
        LoginManager.getInstance().login().subscribe(r -> { }, errors::add);
        AppFlow.idle();
        // No started activity means neither login() call opened another login screen while one was
        // already open.
        assertEquals("one screen for all", null, shadowOf(flow.app.app).getNextStartedActivity());

        // a rotation rebuilds the screen and cancels nothing
        login.recreate();
        AppFlow.idle();
        assertTrue(errors.isEmpty());
        assertTrue(LoginManager.getInstance().loggingIn);
        // recreate replaces the activity instance, so the current top activity is fetched; the old
        // reference is the finished instance.
        login = (LoginActivity) ActivityUtils.getTopActivity();

        login.findViewById(R.id.iv_return).performClick();
        AppFlow.idle();
        assertTrue(login.isFinishing());
        assertEquals(2, errors.size());
        for (Throwable e : errors) {
            assertEquals("Login canceled", e.getMessage());
            // Cancellation arrives as an ApiException with code -1 on every waiting call.
            assertEquals(-1, ((ApiException) e).code);
        }
        // With loggingIn cleared, the next tap of the sign-in prompt opens a new login screen, as
        // checked last.
        assertFalse(LoginManager.getInstance().loggingIn);
        tap(flow.main, R.id.tv_vip_login);
        assertTrue(flow.app.next() instanceof LoginActivity);
    }
}
