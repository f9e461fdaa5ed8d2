package com.calvenia.vpn.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.calvenia.vpn.AppFlow;
import com.jsdata.phase.app.R;
import org.robolectric.shadows.ShadowDialog;

/** Taps of the account area: the mine drawer, the screens it starts and their dialogs. */
final class AccountFlow {
    private AccountFlow() {
    }

    /** Opens the drawer with the home screen's menu icon and returns the mine page in it. */
    static View openDrawer(Activity main) {
        DrawerLayout drawer = main.findViewById(R.id.dl_main);
        main.findViewById(R.id.iv_menu).performClick();
        AppFlow.waitUntil("the drawer opens", () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        return main.findViewById(R.id.fcv_mine);
    }

    /** Lets the throttle of a tapped view pass again (500 ms of the looper clock). */
    static void pause() {
        for (int i = 0; i < 11; i++) {
            AppFlow.idle();
        }
    }

    /** Taps the view and returns the intent of the screen it starts. */
    static Intent tapStarts(AppFlow flow, View root, int id) {
        pause();
        root.findViewById(id).performClick();
        Intent[] started = new Intent[1];
        AppFlow.waitUntil("a start after a tap", () -> (started[0] = shadowOf(flow.app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Taps the view and asserts the screen it starts. */
    static void tapOpens(AppFlow flow, View root, int id, Class<?> screen) {
        assertEquals(screen.getName(), tapStarts(flow, root, id).getComponent().getClassName());
    }

    /** Taps the view and returns the dialog of that type it shows. */
    @SuppressWarnings("unchecked")
    static <T extends Dialog> T tapShows(View root, int id, Class<T> type) {
        pause();
        root.findViewById(id).performClick();
        AppFlow.waitUntil(type.getSimpleName() + " shows", () -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return (T) ShadowDialog.getLatestDialog();
    }
}
