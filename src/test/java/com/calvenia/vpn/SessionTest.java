/*
 * Logs a user in, then replaces the API server with a fresh ApiServer on the same port that does
 * not know the session, so the next account refresh is refused. The app must show its
 * outdated-login toast and put the home screen back to its login prompt.
 */
package com.calvenia.vpn;

import static org.junit.Assert.assertTrue;

import com.calvenia.stub.server.ApiServer;
import com.calvenia.vpn.ui.main.MainActivity;
import com.jsdata.phase.app.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SessionTest {
    @Test
    public void rejectedTokenLogsOutWithItsToast() throws Exception {
        AppFlow flow = new AppFlow();
        MainActivity main = flow.loggedInHome("alice01", "secret123");
        // A server that no longer knows the session: the account refresh is refused.
        flow.stop();
        ApiServer restarted = new ApiServer();
        // Reusing the old port keeps the address the app already talks to valid.
        restarted.start(flow.server.getPort());
        try {
            main.findViewById(R.id.iv_vip_refresh).performClick();
            String outdated = main.getString(R.string.app_logout_outdated);
            AppFlow.waitUntil("the outdated toast", () -> outdated.equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(AppFlow.visibleTexts(main.getWindow().getDecorView()).contains(main.getString(R.string.app_home_vip_login)));
        } finally {
            restarted.stop();
        }
    }
}
