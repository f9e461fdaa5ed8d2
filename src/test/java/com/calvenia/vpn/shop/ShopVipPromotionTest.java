package com.calvenia.vpn.shop;

import static org.junit.Assert.assertTrue;

import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.ShopActivity;
import com.calvenia.vpn.ui.dialog.BuyVipActivityDialog;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The buy-VIP promotion popup queued when the home screen comes up for a logged-in user; confirm opens the shop. */
@RunWith(AppTestRunner.class)
public class ShopVipPromotionTest {
    private final ShopFlow shop = new ShopFlow();

    @After
    public void stop() {
        shop.stop();
    }

    @Test
    public void promotionPopupOpensShop() throws Exception {
        shop.launchApp();
        shop.flow.server.setBillingType(0); // a time-billed user: the time shop's promotion
        shop.logIn("promo@example.com");
        shop.flow.next();
        BuyVipActivityDialog dialog = ShopFlow.dialog(BuyVipActivityDialog.class);
        List<String> rules = AppFlow.visibleTexts(dialog.recyclerView);
        assertTrue(rules.toString(), rules.size() == 1 && rules.get(0).contains("1 Year") && rules.get(0).contains("+30 days free"));
        dialog.confirmButton.performClick();
        assertTrue(shop.flow.next() instanceof ShopActivity);
    }
}
