package com.calvenia.vpn.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.config.IConfigProvider;
import java.net.BindException;
import java.time.Duration;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.ui.AccountActivity;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.calvenia.vpn.ui.main.MainActivity;
import com.jsdata.phase.app.R;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The taps of the login area: the sign-in prompt on home, typing, and results handed back. */
final class LoginFlow {
    final AppFlow app = new AppFlow();
    MainActivity main;

    /** Home, then the sign-in prompt on it: the login screen it opens. */
    LoginActivity openLogin() throws Exception {
        main = home();
        main.findViewById(R.id.tv_vip_login).performClick();
        AppFlow.idle();
        return (LoginActivity) app.next();
    }

    /** AppFlow.home(); if another run holds the port, the app's config address setting points at a free one. */
    MainActivity home() throws Exception {
        try {
            app.start();
        } catch (BindException busy) {
            app.start(0);
            CentralHub.get(IConfigProvider.class).setConfigUrl(app.server.getConfigUrl());
        }
        app.launch();
        return main = (MainActivity) app.next();
    }

    /** Home with a user of the stand-in logged in through the app's repository (as AppFlow.loggedInHome). */
    MainActivity loggedInHome(String account, String password) throws Exception {
        home();
        app.server.addUser(account, password);
        VerifyRepository.getInstance().loginByPassword(account, password);
        AppFlow.idle();
        return main;
    }

    /** The mine drawer's user block: the account screen. */
    AccountActivity openAccount() {
        main.findViewById(R.id.cl_info).performClick();
        AppFlow.idle();
        return (AccountActivity) app.next();
    }

    /** Whether the stand-in takes this account and password (asked through the app's repository). */
    static boolean logsIn(String account, String password) {
        try {
            VerifyRepository.getInstance().loginByPassword(account, password);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The stand-in's invite code of the user with this id. */
    static String inviteCodeOf(int userId) {
        return Integer.toString(userId * 7919 % 1_000_000 + 100_000, 36).toUpperCase();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A tap as a user makes it: not within the 500 ms in which the app drops repeated taps. */
    static void tap(Activity a, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View v = a.findViewById(id);
        assertTrue("enabled " + a.getResources().getResourceEntryName(id), v.isEnabled());
        v.performClick();
        AppFlow.idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the screen to finish and hands its result to the screen that started it for one. */
    static void finishInto(Activity callee, Activity caller) {
        AppFlow.waitUntil(callee.getLocalClassName() + " finishes", callee::isFinishing);
        ShadowActivity shadow = shadowOf(callee);
        shadowOf(caller).receiveResult(callee.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        AppFlow.idle();
    }

    /** The login screen finishes, and home then shows the account. */
    void loggedIn(Activity login, String account) {
        AppFlow.waitUntil("login finishes", login::isFinishing);
        AppFlow.waitUntil("home shows the account", () -> homeShows(account));
    }

    /** Whether home shows the user logged in: no sign-in prompt, and the mine drawer shows the account. */
    boolean homeShows(String account) {
        TextView shown = main.findViewById(R.id.tv_account);
        return main.findViewById(R.id.tv_vip_login).getVisibility() != View.VISIBLE
                && shown.getVisibility() == View.VISIBLE && shown.getText().toString().equals("Account: " + account);
    }
}
