/*
 * Walks the home switch through each check it makes before connecting, one state at a time. The
 * states are: logged out, which starts the login screen; account info that failed to load; an
 * expired plan; used-up traffic; and a VPN engine that fails to start. The test changes the
 * entitlement on the server and reloads the account between steps, so each tap of the switch
 * reaches the next check.
 */
package com.calvenia.vpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import com.calvenia.datacenter.manager.AccountManager;
import com.calvenia.datacenter.proxy.AccountInfoProxy;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.calvenia.vpn.ui.main.MainActivity;
import com.github.kr328.clash.service.ClashService;
import com.jsdata.phase.app.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

/** The home switch's checks: login, no account info, an expired plan, used-up traffic, and an engine that fails to start. */
@RunWith(AppTestRunner.class)
public class ConnectGateTest {
    /**
     * One day in milliseconds: 24 × 3,600,000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600_000L;
    /**
     * This test drives the app directly, without ShopFlow, and stops it after each run.
     */
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void connectRefusedUntilLoggedInWithAValidPlan() throws Exception {
        MainActivity main = flow.home();
        VpnFlow.tap(main.findViewById(R.id.fl_switch));
        AppFlow.waitUntil("the login screen is started", () -> {
            // getNextStartedActivity takes intents from the queue one at a time, so polling finds
            // the login intent even if other intents came first.
            android.content.Intent started = org.robolectric.Shadows.shadowOf(flow.app).getNextStartedActivity();
            return started != null && LoginActivity.class.getName().equals(started.getComponent().getClassName());
        });

        flow.server.addUser(VpnFlow.ACCOUNT, VpnFlow.PASSWORD);
        // The plan expired one day ago, but this check comes after the failed account-info check
        // below.
        flow.server.setEntitlement(VpnFlow.ACCOUNT, System.currentTimeMillis() - DAY, 10L << 30, 0);
        // With the account request failing, AccountInfoProxy holds no info after login, so the
        // switch shows the "no account info" toast.
        flow.server.setAccountInfoFails(true);
        VerifyRepository.getInstance().loginByPassword(VpnFlow.ACCOUNT, VpnFlow.PASSWORD);
        // Waits until the account request has ended, so the tap below sees its result.
        AppFlow.waitUntil("the account request ends", () -> !AccountManager.getInstance().refreshing);
        VpnFlow.tap(main.findViewById(R.id.fl_switch));
        assertEquals(main.getString(R.string.app_home_connect_error_account_info_null), ShadowToast.getTextOfLatestToast());

        flow.server.setAccountInfoFails(false);
        // Reloads now that the request succeeds, so the next tap reaches the expiry check.
        AccountManager.getInstance().refresh();
        AppFlow.waitUntil("the account loads", () -> AccountInfoProxy.getInstance().accountInfo != null);
        VpnFlow.tap(main.findViewById(R.id.fl_switch));
        assertShows(VpnFlow.dialog(), main.getString(R.string.app_home_connect_error_vip_expire));

        // The expiry moves one day ahead. With the last two values set to 100 and 200, the switch
        // reports that the traffic is used up.
        flow.server.setEntitlement(VpnFlow.ACCOUNT, System.currentTimeMillis() + DAY, 100, 200);
        // The expiry dialog is dismissed, so VpnFlow.dialog() can return the next dialog.
        VpnFlow.dialog().dismiss();
        VpnFlow.tap(main.findViewById(R.id.iv_vip_refresh));
        AppFlow.waitUntil("the plan is renewed", () -> AccountInfoProxy.getInstance().accountInfo.isExpireTimeValid());
        VpnFlow.tap(main.findViewById(R.id.fl_switch));
        assertShows(VpnFlow.dialog(), main.getString(R.string.app_home_connect_error_traffic_over));

        // The same traffic values as at the start, with the expiry one day ahead, so both the plan
        // and the traffic checks pass.
        flow.server.setEntitlement(VpnFlow.ACCOUNT, System.currentTimeMillis() + DAY, 10L << 30, 0);
        VpnFlow.dialog().dismiss();
        // The refresh started by the renew tap may still be running, so the test waits for it to
        // end before starting a new refresh.
        AppFlow.waitUntil("the first refresh ends", () -> !AccountManager.getInstance().refreshing);
        AccountManager.getInstance().refresh();
        AppFlow.waitUntil("the traffic is renewed", () -> AccountInfoProxy.getInstance().accountInfo.isTrafficValid());
        // A null prepare result means no permission screen is needed, so the connect attempt goes
        // straight to starting the engine.
        ShadowVpnService.setPrepareResult(null); // the VPN permission was granted
        // Makes ClashService fail to start with this reason, which leads to the service warning
        // dialog.
        ClashService.setStartFailure("tun device unavailable");
        VpnFlow.tap(main.findViewById(R.id.fl_switch));
        AppFlow.waitUntil("the service warning shows", () -> VpnFlow.dialog().isShowing() && AppFlow.visibleTexts(
                VpnFlow.dialog().getWindow().getDecorView()).contains(main.getString(R.string.app_service_exception_dialog_content)));
        // After the failed start, the engine is not running and the switch label is not selected.
        assertFalse(ClashService.isRunning());
        assertFalse(((android.widget.TextView) main.findViewById(R.id.tv_switch)).isSelected());
    }

    /**
     * The failure message lists every visible text in the dialog, which shows what appeared
     * instead of the expected text.
     */
    private static void assertShows(Dialog dialog, String text) {
        assertTrue(AppFlow.visibleTexts(dialog.getWindow().getDecorView()).toString(),
                AppFlow.visibleTexts(dialog.getWindow().getDecorView()).contains(text));
    }
}
