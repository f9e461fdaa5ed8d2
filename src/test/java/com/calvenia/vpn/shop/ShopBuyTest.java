/*
 * Buys a plan from start to finish. The test checks a bad coupon, a good coupon and clearing the
 * coupon on the confirm dialog, then picks the first pay method. It checks the QR page, saves the
 * QR image, and then leaves the page, which shows a "paid?" prompt while the order stays unpaid on
 * the server.
 */
package com.calvenia.vpn.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.PayQRCodeActivity;
import com.calvenia.vpn.ui.ShopActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.PayConfirmDialog;
import com.calvenia.vpn.ui.dialog.PayTypeDialog;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Buying a plan: coupon checks, the order, the pay method, the QR pay page and the "paid?" prompt. */
@RunWith(AppTestRunner.class)
public class ShopBuyTest {
    private final ShopFlow shop = new ShopFlow();

    @After
    public void stop() {
        shop.stop();
    }

    @Test
    public void buyPlanReachesQrPageAndPaidPrompt() throws Exception {
        ShopActivity activity = shop.shop(shop.loggedInHome("buyer@example.com"));
        ShopFlow.rows(activity).getChildAt(0).performClick();
        PayConfirmDialog confirm = ShopFlow.dialog(PayConfirmDialog.class);
        // Row 0's plan costs 9.99, and the coupon figures below start from this price.
        assertEquals("9.99", confirm.finalPriceView.getText().toString());

        confirm.codeEdit.setText("NOPE");
        ShopFlow.tap(confirm.checkButton);
        // A rejected coupon shows a toast and never shows the discount row.
        ShopFlow.waitToast("The coupon is invalid");
        assertEquals(View.GONE, confirm.discountLayout.getVisibility());

        // SAVE5 takes 5.00 off, so the final price is 9.99 − 5.00 = 4.99.
        confirm.codeEdit.setText("SAVE5");
        ShopFlow.tap(confirm.checkButton);
        AppFlow.waitUntil("the discount shows", () -> confirm.discountLayout.getVisibility() == View.VISIBLE);
        assertEquals("-$5.00", confirm.discountCountView.getText().toString());
        assertEquals("4.99", confirm.finalPriceView.getText().toString());

        // Checking an empty code removes the discount at once, with no server round trip, so the
        // asserts run without waiting.
        confirm.codeEdit.setText("");
        ShopFlow.tap(confirm.checkButton);
        assertEquals(View.GONE, confirm.discountLayout.getVisibility());
        assertEquals("9.99", confirm.finalPriceView.getText().toString());

        // Confirming at the full price opens the pay method picker.
        ShopFlow.tap(confirm.confirmButton);
        PayTypeDialog types = ShopFlow.dialog(PayTypeDialog.class);
        // The methods appear in this order, and index 0 is USDT, the method that leads to the QR
        // page.
        assertEquals(List.of("USDT (TRC20)", "Alipay", "WeChat Pay"), AppFlow.visibleTexts(types.recyclerView));
        types.recyclerView.getChildAt(0).performClick();

        PayQRCodeActivity qr = (PayQRCodeActivity) shop.flow.next();
        // The save button appears only once the QR code has loaded, so the image and tip are read
        // after it shows.
        AppFlow.waitUntil("the QR code shows", () -> qr.saveButton.getVisibility() == View.VISIBLE);
        assertNotNull(qr.qrCodeImage.getDrawable());
        assertTrue(AppFlow.visibleTexts(qr.tipText).get(0).contains("USDT"));
        qr.saveButton.performClick();
        ShopFlow.waitToast("Saved");

        // Pressing back does not simply close the page. It first asks whether the payment was
        // made.
        qr.getOnBackPressedDispatcher().onBackPressed();
        CommonWhiteDialog paid = ShopFlow.dialog(CommonWhiteDialog.class);
        assertTrue(paid.contentView.getText().toString().startsWith("Please scan the code and finish the payment."));
        String invoice = shop.flow.server.getOrderIds("buyer@example.com").get(0);
        assertEquals("unpaid", shop.flow.server.getOrderStatus(invoice));
        // Confirming the prompt closes the QR page, and the order stays unpaid on the server.
        paid.confirmButton.performClick();
        assertTrue(qr.isFinishing());
    }
}
