/*
 * Test helper that drives the shop the way a user reaches it. It starts the app on a free local
 * port, opens the home screen and then the shop, and logs users in through VerifyRepository. Its
 * static helpers wait for plan rows, dialogs and toasts, and add taps that wait out the click
 * throttle. One AppFlow is shared by every call, so each test must call stop() when it ends.
 */
package com.calvenia.vpn.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.manager.init.InitManager;
import com.calvenia.vpn.service.ConfigProviderImpl;
import com.calvenia.vpn.ui.ShopActivity;
import com.calvenia.vpn.ui.main.MainActivity;
import com.jsdata.phase.app.R;
import java.net.ServerSocket;
import java.time.Duration;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shop as a user reaches it: the app started on a free port of the stand-in, then the home's shop button. */
final class ShopFlow {
    /**
     * The app and server for one test, which also tracks the activities that have been started.
     */
    final AppFlow flow = new AppFlow();

    /** The home screen; the config address the user could enter points at the stand-in's free port. */
    MainActivity home() throws Exception {
        // launchApp must finish first, so that the next activity started is the home screen.
        launchApp();
        return (MainActivity) flow.next();
    }

    void launchApp() throws Exception {
        // Port 0 makes the system pick a free port. The socket is closed at once, so that the
        // server can bind that port in flow.start.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        flow.start(port);
        // The config address is set before launch, so the app's first config fetch goes to this
        // test's server.
        ConfigProviderImpl.instance.setConfigUrl(flow.server.getConfigUrl());
        flow.launch();
        // Blocks until InitManager reports that its start steps are done.
        AppFlow.waitUntil("the start steps", () -> InitManager.getInstance().initialized);
    }

    MainActivity loggedInHome(String account) throws Exception {
        MainActivity main = home();
        // Logs in after the home screen is up, so that home sees the user change.
        logIn(account);
        return main;
    }

    void logIn(String account) throws Exception {
        // Every account shares the same password, "secret123".
        flow.server.addUser(account, "secret123");
        VerifyRepository.getInstance().loginByPassword(account, "secret123");
        // Runs the pending work, so the login has completed by the time this method returns.
        AppFlow.idle();
    }

    ShopActivity shop(MainActivity main) {
        main.findViewById(R.id.iv_shop).performClick();
        return (ShopActivity) flow.next();
    }

    /** The plan rows of the page shown, once loaded. */
    static RecyclerView rows(ShopActivity shop) {
        // A one-element array lets the polling lambda return the list it found.
        RecyclerView[] list = new RecyclerView[1];
        AppFlow.waitUntil("the plans show", () -> {
            // The search runs from the view pager on every poll, so after a tab switch it finds
            // the page that is now shown.
            RecyclerView rv = visibleList(shop.viewPager);
            list[0] = rv;
            // The wait ends only once the shown list has at least one row.
            return rv != null && rv.getChildCount() > 0;
        });
        return list[0];
    }

    private static RecyclerView visibleList(View root) {
        // A depth-first search that returns the first rv_content list that is actually shown.
        // Lists on hidden pages are skipped.
        if (root.getId() == R.id.rv_content && root.isShown()) {
            return (RecyclerView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = visibleList(g.getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** The dialog of the type shown last, once it shows. */
    static <T extends Dialog> T dialog(Class<T> type) {
        // The wait needs the latest dialog to be of the asked type and to be showing. An older
        // dialog of the same type that was dismissed does not count.
        AppFlow.waitUntil("a " + type.getSimpleName() + " shows", () -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    static void waitToast(String text) {
        try {
            AppFlow.waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; the latest toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** A tap after the views' throttle window (0.5 s) has passed. */
    static void tap(View view) {
        // Advances the main looper's clock by 600 ms before clicking, which is more than the 0.5 s
        // throttle, so a second tap on the same view is not ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    void stop() {
        flow.stop();
    }
}
