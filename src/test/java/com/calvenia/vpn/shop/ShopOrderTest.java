/*
 * Checks the order list and its dialogs. Two orders are placed directly through HttpBuilder: one
 * traffic order that the server then marks paid, and one yearly order with a coupon. The test
 * checks each row's status, copies the trade number from the details, reads the coupon breakdown
 * and cancels the unpaid order.
 */
package com.calvenia.vpn.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.SubmitOrderBean;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.OrderDialog;
import com.calvenia.vpn.ui.order.OrderActivity;
import com.jsdata.phase.app.R;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The order list with each status, an order's details with its trade number copied and with a coupon's amount, cancelling an unpaid order. */
@RunWith(AppTestRunner.class)
public class ShopOrderTest {
    private final ShopFlow shop = new ShopFlow();

    @After
    public void stop() {
        shop.stop();
    }

    /**
     * Places an order without the UI. blockingGet waits for the server's reply, so the order
     * exists before the next line runs.
     */
    private SubmitOrderBean order(String productId, String coupon) {
        HttpBuilder builder = new HttpBuilder("/api/trans/shop/submitOrder");
        HashMap<String, Object> params = new HashMap<>();
        params.put("product_id", productId);
        params.put("coupon_code", coupon);
        builder.params = params;
        return builder.request(SubmitOrderBean.class).blockingGet();
    }

    @Test
    public void ordersShowStatusDetailsAndCancel() throws Exception {
        var main = shop.loggedInHome("orders@example.com");
        // An empty coupon code means no discount.
        SubmitOrderBean paid = order("traffic_500", "");
        // The server marks this order as paid, which the list later shows as "Carried over".
        shop.flow.server.markOrderPaid(paid.getInvoice_id());
        // HALF takes 30.00 off the 59.99 yearly plan, so the order costs 29.99.
        order("time_year", "HALF");

        shop.shop(main).findViewById(R.id.tv_order).performClick();
        OrderActivity orders = (OrderActivity) shop.flow.next();
        RecyclerView list = orders.findViewById(R.id.rv_order);
        // The list shows the newest order first, so row 0 is the unpaid yearly order and row 1 is
        // the paid traffic order.
        AppFlow.waitUntil("the orders show", () -> list.getChildCount() == 2);
        List<String> unpaid = AppFlow.visibleTexts(list.getChildAt(0));
        assertEquals("1 Year", unpaid.get(0));
        assertTrue(unpaid.contains("$29.99"));
        assertEquals("Unpaid", AppFlow.visibleTexts(list.getChildAt(0).findViewById(R.id.tv_status)).get(0));
        assertEquals("Carried over", AppFlow.visibleTexts(list.getChildAt(1).findViewById(R.id.tv_status)).get(0));

        list.getChildAt(1).performClick();
        OrderDialog details = ShopFlow.dialog(OrderDialog.class);
        assertEquals("500 GB", details.nameView.getText().toString());
        // Copying puts the trade number on the system clipboard and shows the "Copied" toast.
        details.tradeNoCopyLayout.performClick();
        ClipboardManager clipboard = (ClipboardManager) shop.flow.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(details.tradeNoView.getText().toString().startsWith("T"));
        assertEquals(details.tradeNoView.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ShopFlow.waitToast("Copied");
        details.dismiss();

        // ShopFlow.tap waits past the click throttle, because row 1 was clicked a moment ago.
        ShopFlow.tap(list.getChildAt(0));
        OrderDialog couponed = ShopFlow.dialog(OrderDialog.class);
        // Breakdown of the order: 59.99 − 30.00 = 29.99.
        assertEquals("$59.99", couponed.originPriceView.getText().toString());
        assertEquals("-$30.00", couponed.couponPayPriceView.getText().toString());
        assertEquals("$29.99", couponed.payPriceView.getText().toString());
        couponed.dismiss();

        // The cancel button on row 0 is for the unpaid order, and it asks for confirmation first.
        list.getChildAt(0).findViewById(R.id.btn_cancel).performClick();
        CommonWhiteDialog cancel = ShopFlow.dialog(CommonWhiteDialog.class);
        assertEquals("Cancel this order?", cancel.contentView.getText().toString());
        cancel.confirmButton.performClick();
        // The cancelled order stays in the list, with the same two rows, and only its status text
        // changes.
        AppFlow.waitUntil("the order shows cancelled", () -> list.getChildCount() == 2
                && "Canceled".equals(((android.widget.TextView) list.getChildAt(0).findViewById(R.id.tv_status)).getText().toString()));
        // get(0) is the newest order, the one that was just cancelled.
        assertEquals("cancelled", shop.flow.server.getOrderStatus(shop.flow.server.getOrderIds("orders@example.com").get(0)));
    }
}
