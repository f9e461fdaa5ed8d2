package com.calvenia.vpn.vpn;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.calvenia.datacenter.proxy.AccountInfoProxy;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.ui.main.MainActivity;
import java.time.Duration;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

/** Taps and waits of the VPN screens' tests. */
final class VpnFlow {
    static final String ACCOUNT = "ann@example.com";
    static final String PASSWORD = "secret1";

    private VpnFlow() {
    }

    /** Home with a logged-in user whose account (the plan) has loaded; the device has granted the VPN permission. */
    static MainActivity home(AppFlow flow) throws Exception {
        ShadowVpnService.setPrepareResult(null);
        MainActivity main = flow.loggedInHome(ACCOUNT, PASSWORD);
        AppFlow.waitUntil("the account loads", () -> AccountInfoProxy.getInstance().accountInfo != null);
        return main;
    }

    /** A user's tap: some time after the last one (clicks are throttled), then what it starts runs. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        AppFlow.idle();
    }

    /** Row {@code position} of a list once it shows it (laid out as a frame would). */
    static View row(RecyclerView list, int position) {
        AppFlow.waitUntil("row " + position + " shows", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps row {@code position} of a list once it shows it. */
    static void tapRow(RecyclerView list, int position) {
        tap(row(list, position));
    }

    /** The dialog shown last, waiting for one that is showing. */
    static Dialog dialog() {
        AppFlow.waitUntil("a dialog shows", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static <T extends View> T find(Activity activity, int id) {
        T view = activity.findViewById(id);
        assertNotNull(view);
        return view;
    }
}
