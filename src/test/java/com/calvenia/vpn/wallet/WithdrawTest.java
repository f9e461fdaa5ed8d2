/*
 * Follows one withdrawal from the wallet to the orders list and back. A balance of 123.456 is
 * shown as 123.46. Withdrawing 500 to a new address passes the confirm dialog but is refused, and
 * the address field stays locked afterwards. A second try of 20 on the same form goes through: the
 * form finishes and the orders screen shows an in-progress 20.00 order whose trade number can be
 * copied. The wallet then shows the lower balance, and a new form comes up with the address filled
 * in and locked.
 */
package com.calvenia.vpn.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.WithdrawActivity;
import com.calvenia.vpn.ui.WithdrawOrderActivity;
import com.calvenia.vpn.ui.dialog.WithdrawConfirmDialog;
import com.jsdata.phase.app.R;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Wallet → withdraw to a new address, refused over the balance, then taken on the same form → the withdraw orders with the new order → the lower balance. */
@RunWith(AppTestRunner.class)
public class WithdrawTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void withdrawToNewAddress() throws Exception {
        Activity account = WalletFlow.accountPage(flow);
        flow.server.setBalance(WalletFlow.ACCOUNT, "123.456");
        Activity wallet = WalletFlow.tap(flow, account, R.id.cl_wallet);
        // The wallet shows two decimals: 123.456 becomes 123.46.
        assertEquals("123.46", WalletFlow.balance(wallet));

        Activity withdraw = WalletFlow.tap(flow, wallet, R.id.btn_withdraw);
        assertEquals(WithdrawActivity.class, withdraw.getClass());
        EditText address = withdraw.findViewById(R.id.et_address);
        // The amount and address are typed only once the form has loaded and unlocked the address
        // field.
        AppFlow.waitUntil("the address field opens", address::isEnabled);
        ((EditText) withdraw.findViewById(R.id.et_amount)).setText("500");
        address.setText("TXyzNewAddress");
        withdraw.findViewById(R.id.btn_withdraw).performClick();
        // The confirm dialog opens synchronously on the tap and repeats the address for the user
        // to check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WithdrawConfirmDialog);
        assertEquals("TXyzNewAddress", ((TextView) dialog.findViewById(R.id.tv_address)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The refusal comes back from the server later, so the test waits for its toast.
        AppFlow.waitUntil("the refusal", () -> "The balance is not enough".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(address.isEnabled());

        // a second try on the same form: the address is bound already
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ((EditText) withdraw.findViewById(R.id.et_amount)).setText("20");
        // 20 fits within the 123.456 balance.
        withdraw.findViewById(R.id.btn_withdraw).performClick();
        // Each tap opens a new confirm dialog, so the latest one is the one that gets confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        Activity orders = flow.next();
        assertEquals(WithdrawOrderActivity.class, orders.getClass());
        assertEquals("Withdrawal requested", ShadowToast.getTextOfLatestToast());
        // A successful request closes the form as it opens the orders screen.
        assertTrue(withdraw.isFinishing());
        AppFlow.waitUntil("the new order", () -> AppFlow.visibleTexts(orders.findViewById(R.id.rv_content)).contains("In progress"));
        assertTrue(AppFlow.visibleTexts(orders.findViewById(R.id.rv_content)).toString(),
                AppFlow.visibleTexts(orders.findViewById(R.id.rv_content)).stream().anyMatch(t -> t.endsWith("20.00")));

        RecyclerView list = orders.findViewById(R.id.rv_content);
        // Copies the first row's trade number; idle() runs the click on the main looper before the
        // clipboard and the toast are read.
        list.getChildAt(0).findViewById(R.id.ll_trade_no_copy).performClick();
        AppFlow.idle();
        String tradeNo = ((TextView) list.getChildAt(0).findViewById(R.id.tv_trade_no_value)).getText().toString();
        ClipboardManager clipboard = (ClipboardManager) flow.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(tradeNo, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        // The account page is still open, so the wallet is reopened from it and loads a fresh
        // balance.
        wallet = WalletFlow.tap(flow, account, R.id.cl_wallet);
        // 123.456 − 20 = 103.456, shown as 103.46.
        assertEquals("103.46", WalletFlow.balance(wallet));
        // the address is stored now: filled in and locked
        EditText stored = WalletFlow.tap(flow, wallet, R.id.btn_withdraw).findViewById(R.id.et_address);
        // The stored address is filled in once the form has loaded, so the test waits for it.
        AppFlow.waitUntil("the stored address", () -> stored.getText().toString().equals("TXyzNewAddress"));
        assertFalse(stored.isEnabled());
    }
}
