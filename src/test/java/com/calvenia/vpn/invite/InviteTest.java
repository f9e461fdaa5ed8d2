/*
 * Exercises the plain invite screen. Twenty-one invitees are created first, so the invited count
 * and the paged friends list have something to show past the first page. The code text, the count,
 * and the QR image (decoded with ZXing) are compared with the server's invite code and link. The
 * copy and share actions are checked through the clipboard and toasts. The detail screen's list
 * must load 20 rows, then the 21st after a load-more on its refresh layout. clipboard reads the
 * primary clip's first item, and decode turns the QR bitmap's pixels into text.
 */
package com.calvenia.vpn.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.InviteDetailActivity;
import com.calvenia.vpn.ui.invite.InviteActivity;
import com.calvenia.vpn.ui.main.MainActivity;
import com.calvenia.vpn.wallet.WalletFlow;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jsdata.phase.app.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Home → invite: code, count and QR of the invite link; copy the code; share the link; the invited friends, paged. */
@RunWith(AppTestRunner.class)
public class InviteTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void inviteScreen() throws Exception {
        MainActivity home = WalletFlow.loggedInHome(flow);
        // 21 invitees is one more than the 20-row first page checked below, so the last one needs
        // a second page.
        for (int i = 1; i <= 21; i++) {
            WalletFlow.invitee(flow, "friend" + i + "@example.com", null);
        }
        String code = WalletFlow.inviteCode(flow);
        // With the promotion off the plain layout shows: tv_activity_rule is hidden and
        // tv_invite_detail is the friends link.
        flow.server.setInvitePromotion(false);
        home.findViewById(R.id.iv_invite).performClick();
        Activity invite = flow.next();
        assertEquals(InviteActivity.class, invite.getClass());
        AppFlow.waitUntil("the invite info", () -> invite.findViewById(R.id.tv_code) != null
                && ((TextView) invite.findViewById(R.id.tv_code)).getText().length() > 0);
        TextView codeView = invite.findViewById(R.id.tv_code);
        assertEquals(code, codeView.getText().toString());
        assertEquals("21", ((TextView) invite.findViewById(R.id.tv_num)).getText().toString());
        // The expected link is the server base URL, then /pages/invite.html?code=, then the code.
        // It is also the prefix the shared text must start with.
        String link = flow.server.getBaseUrl() + "/pages/invite.html?code=" + code;
        // The QR view's drawable is decoded pixel by pixel, so its content is checked, not only
        // that an image is set.
        assertEquals(link, decode(((BitmapDrawable) ((ImageView) invite.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap()));
        assertEquals(View.GONE, invite.findViewById(R.id.tv_activity_rule).getVisibility());

        // AppFlow.idle runs the queued main-thread work, so the clipboard and the toast are set
        // before they are read.
        codeView.performClick();
        AppFlow.idle();
        assertEquals(code, clipboard());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        invite.findViewById(R.id.ibtn_share_link).performClick();
        AppFlow.idle();
        // The shared text is the link, then " ## ", then further text not checked here. The
        // clipboard text is used as the failure message, so a mismatch shows what was copied.
        assertTrue(clipboard(), clipboard().startsWith(link + " ## "));
        assertEquals("Invite link copied", ShadowToast.getTextOfLatestToast());

        invite.findViewById(R.id.tv_invite_detail).performClick();
        Activity details = flow.next();
        assertEquals(InviteDetailActivity.class, details.getClass());
        RecyclerView list = details.findViewById(R.id.rv_content);
        // Waiting on the adapter count covers the asynchronous load of the first 20 rows.
        AppFlow.waitUntil("the first page", () -> list.getAdapter().getItemCount() == 20);
        // Row 0 shows the last invitee created in the loop, number 21, so the list runs newest
        // first.
        List<String> row = AppFlow.visibleTexts(list.getChildAt(0));
        assertEquals("ID: friend21@example.com", row.get(0));
        // The second text is a date in yyyy-MM-dd form. It is matched by pattern because its value
        // depends on the day of the run.
        assertTrue(row.toString(), row.get(1).matches("\\d{4}-\\d\\d-\\d\\d"));
        ((SmartRefreshLayout) details.findViewById(R.id.srl_refresh)).autoLoadMore();
        // autoLoadMore requests the next page, which holds the one remaining invitee: 20 + 1 = 21.
        AppFlow.waitUntil("the second page", () -> list.getAdapter().getItemCount() == 21);
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) flow.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first item of the primary clip is read, as text.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // getPixels fills the array row by row with a stride equal to the width, giving one ARGB
        // int per pixel, the form RGBLuminanceSource takes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer reduces the luminance to black and white for QRCodeReader. decode throws
        // when no QR code is found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
