package com.calvenia.vpn.wallet;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.ui.main.MainActivity;
import com.jsdata.phase.app.R;

/** The way a logged-in user takes to the account page: home, the drawer, the account header. */
public final class WalletFlow {
    public static final String ACCOUNT = "wallet@example.com";
    public static final String PASSWORD = "secret123";

    /** Logs the user in on home, opens the drawer and taps the account header: the account page. */
    public static Activity accountPage(AppFlow flow) throws Exception {
        MainActivity main = loggedInHome(flow);
        DrawerLayout drawer = main.findViewById(R.id.dl_main);
        main.findViewById(R.id.iv_menu).performClick();
        AppFlow.waitUntil("the drawer opens", () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        main.findViewById(R.id.cl_info).performClick();
        return flow.next();
    }

    /**
     * AppFlow.loggedInHome on a free port: other runs on this machine hold the configured one, so
     * the config address is set the way the app's address dialog sets it.
     */
    public static MainActivity loggedInHome(AppFlow flow) throws Exception {
        flow.start(0);
        CentralHub.get(IConfigProvider.class).setConfigUrl(flow.server.getConfigUrl());
        flow.launch();
        MainActivity main = (MainActivity) flow.next();
        flow.server.addUser(ACCOUNT, PASSWORD);
        VerifyRepository.getInstance().loginByPassword(ACCOUNT, PASSWORD);
        AppFlow.idle();
        return main;
    }

    /** From the account page, taps a row and returns the screen it starts. */
    public static Activity tap(AppFlow flow, Activity screen, int id) {
        screen.findViewById(id).performClick();
        return flow.next();
    }

    /** The balance the wallet screen shows once loaded. */
    public static String balance(Activity wallet) {
        TextView balance = wallet.findViewById(R.id.tv_balance);
        AppFlow.waitUntil("the balance", () -> balance.getVisibility() == View.VISIBLE);
        return balance.getText().toString();
    }
}
