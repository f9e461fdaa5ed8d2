/*
 * Pays for a plan in two ways. The first order picks the second pay method: the app opens a
 * browser intent to the invoice's pay page, shows a "paid?" prompt, and the order stays unpaid.
 * The second order has a balance that covers the whole price, so it is paid from the balance with
 * no pay method.
 */
package com.calvenia.vpn.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.ShopActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.PayConfirmDialog;
import com.calvenia.vpn.ui.dialog.PayTypeDialog;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Paying in the browser with the "paid?" prompt after it, and an order paid fully by the balance. */
@RunWith(AppTestRunner.class)
public class ShopBrowserPayTest {
    private final ShopFlow shop = new ShopFlow();

    @After
    public void stop() {
        shop.stop();
    }

    @Test
    public void browserPaymentAsksPaidAndBalancePaysWholeOrder() throws Exception {
        ShopActivity activity = shop.shop(shop.loggedInHome("alipay@example.com"));
        // Row 0 is the plan priced 9.99, and the balance figures below depend on that price.
        ShopFlow.rows(activity).getChildAt(0).performClick();
        ShopFlow.tap(ShopFlow.dialog(PayConfirmDialog.class).confirmButton);
        // Pay method 1 is the one that opens a browser instead of the QR page.
        ShopFlow.dialog(PayTypeDialog.class).recyclerView.getChildAt(1).performClick();

        // A one-element array lets the lambda keep the intent it polls for.
        Intent[] browser = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the intent has to be saved
        // when it is first seen.
        AppFlow.waitUntil("the browser opens", () -> (browser[0] = shadowOf(shop.flow.app).getNextStartedActivity()) != null);
        // This account has placed only one order so far, so get(0) is the invoice the browser URL
        // must end with.
        String invoice = shop.flow.server.getOrderIds("alipay@example.com").get(0);
        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
        assertTrue(browser[0].getDataString(), browser[0].getDataString().endsWith("/pages/pay.html?invoice_id=" + invoice));
        CommonWhiteDialog paid = ShopFlow.dialog(CommonWhiteDialog.class);
        assertTrue(paid.contentView.getText().toString().startsWith("Please finish the payment in the payment app."));
        assertEquals("unpaid", shop.flow.server.getOrderStatus(invoice));
        // Cancelling the prompt leaves the shop screen open for the second purchase.
        paid.cancelButton.performClick();

        // With a balance of 20 against a price of 9.99, the balance covers the whole order: it
        // shows -$9.99 and a final price of 0.00, and 20 − 9.99 leaves 10.01.
        shop.flow.server.setBalance("alipay@example.com", "20");
        // ShopFlow.tap waits past the click throttle, because row 0 was tapped moments earlier.
        ShopFlow.tap(ShopFlow.rows(activity).getChildAt(0));
        PayConfirmDialog confirm = ShopFlow.dialog(PayConfirmDialog.class);
        assertEquals("-$9.99", confirm.balanceCountView.getText().toString());
        assertEquals("0.00", confirm.finalPriceView.getText().toString());
        ShopFlow.tap(confirm.confirmButton);
        ShopFlow.waitToast("Payment successful");
        // get(0) is the newest order here, so the list evidently puts the newest order first.
        assertEquals("paid_balance", shop.flow.server.getOrderStatus(shop.flow.server.getOrderIds("alipay@example.com").get(0)));
        assertEquals("10.01", shop.flow.server.getBalance("alipay@example.com"));
    }
}
