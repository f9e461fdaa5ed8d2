/*
 * Redeems a card key issued by the server from the home screen's exchange dialog. A second use of
 * the same key is refused. The key then appears in the card-key tab of the order history, and its
 * details show the key as the trade number.
 */
package com.calvenia.vpn.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.dialog.ExchangeDialog;
import com.calvenia.vpn.ui.dialog.OrderCardKeyDialog;
import com.calvenia.vpn.ui.main.MainActivity;
import com.calvenia.vpn.ui.order.OrderActivity;
import com.jsdata.phase.app.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Redeeming a card key the server issued (once only), and the card-key history with its details. */
@RunWith(AppTestRunner.class)
public class ShopCardKeyTest {
    private final ShopFlow shop = new ShopFlow();

    @After
    public void stop() {
        shop.stop();
    }

    @Test
    public void redeemedCardKeyShowsInHistory() throws Exception {
        MainActivity main = shop.loggedInHome("card@example.com");
        // The server creates a one-month card key and returns its code, which the test both types
        // in and later expects to see in the details.
        String key = shop.flow.server.issueCardKey("time_month");
        main.findViewById(R.id.cl_exchange).performClick();
        ExchangeDialog exchange = ShopFlow.dialog(ExchangeDialog.class);
        // The bind button is enabled only while the input holds text.
        assertFalse(exchange.bindButton.isEnabled());
        exchange.codeInput.setText(key);
        assertTrue(exchange.bindButton.isEnabled());
        exchange.bindButton.performClick();
        ShopFlow.waitToast("Redeemed");
        // After a successful redeem, the dialog closes on its own.
        AppFlow.waitUntil("the dialog closes", () -> !exchange.isShowing());

        // ShopFlow.tap waits past the click throttle, because cl_exchange was clicked moments
        // earlier.
        ShopFlow.tap(main.findViewById(R.id.cl_exchange));
        ExchangeDialog again = ShopFlow.dialog(ExchangeDialog.class);
        again.codeInput.setText(key);
        again.bindButton.performClick();
        ShopFlow.waitToast("The card key has already been used");
        // The refused dialog stays open, so it is dismissed before the test moves on to the shop
        // screen.
        again.dismiss();

        // The order history is reached through the shop screen's order link.
        shop.shop(main).findViewById(R.id.tv_order).performClick();
        OrderActivity orders = (OrderActivity) shop.flow.next();
        orders.findViewById(R.id.cl_card_key).performClick();
        // A one-element array lets the lambda return the list it finds.
        RecyclerView[] list = new RecyclerView[1];
        AppFlow.waitUntil("the card keys show", () -> {
            // The card-key fragment and its view appear only after the tab click is processed, so
            // the search is repeated until a fragment with a view and exactly one row exists.
            list[0] = (RecyclerView) orders.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof com.calvenia.vpn.ui.order.CardKeyOrderFragment && f.getView() != null)
                    .findFirst().map(f -> f.getView().findViewById(R.id.rv_order)).orElse(null);
            return list[0] != null && list[0].getChildCount() == 1;
        });
        assertEquals("1 Month", AppFlow.visibleTexts(list[0].getChildAt(0)).get(0));
        list[0].getChildAt(0).performClick();
        OrderCardKeyDialog details = ShopFlow.dialog(OrderCardKeyDialog.class);
        // For a card-key entry, the trade number field shows the redeemed key itself.
        assertEquals(key, details.tradeNoView.getText().toString());
    }
}
