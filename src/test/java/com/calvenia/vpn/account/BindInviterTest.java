/*
 * Logs a user in and opens the bind dialog from the drawer, with a second user's invite code at
 * hand. It checks that bind stays disabled until a code is typed, and that an unknown code is
 * refused while the dialog stays open. It then checks that the real code binds and closes the
 * dialog, and that the drawer refuses another bind.
 */
package com.calvenia.vpn.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.dialog.BindDialog;
import com.jsdata.phase.app.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Binding an inviter's code from the drawer: empty and wrong codes, then the bind and its refusal. */
@RunWith(AppTestRunner.class)
public class BindInviterTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void bindingACodeBindsTheUserOnce() throws Exception {
        flow.server.addUser("bob@example.com", "secret123");
        String code = flow.server.getInviteCode("bob@example.com");
        View mine = AccountFlow.openDrawer(flow.loggedInHome("alice@example.com", "secret123"));

        BindDialog dialog = AccountFlow.tapShows(mine, R.id.ll_bind, BindDialog.class);
        EditText input = dialog.findViewById(R.id.et_code);
        View bind = dialog.findViewById(R.id.btn_bind);
        assertFalse("bind needs a code", bind.isEnabled());
        // Any non-empty text enables the button; "NOPE00" is not a code the server issued, so the
        // bind is refused.
        input.setText("NOPE00");
        assertTrue(bind.isEnabled());
        bind.performClick();
        AppFlow.waitUntil("the wrong code is refused", () -> "The invite code is invalid".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        input.setText(code);
        // The pause lets the bind button's tap throttle pass, so the second click on the same view
        // is not dropped.
        AccountFlow.pause();
        bind.performClick();
        AppFlow.waitUntil("the code is bound", () -> "Bound".equals(ShadowToast.getTextOfLatestToast()) && !dialog.isShowing());

        // The stand-in now has alice bound: the drawer refuses a second bind.
        AccountFlow.pause();
        mine.findViewById(R.id.ll_bind).performClick();
        AppFlow.waitUntil("a second bind is refused", () -> "An invite code is already bound".equals(ShadowToast.getTextOfLatestToast()));
    }
}
