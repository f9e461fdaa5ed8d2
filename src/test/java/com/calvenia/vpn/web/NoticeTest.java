/*
 * Launches the app twice. On the first launch a popup notice shows its title and its HTML content
 * as text, and its link starts a view intent. Back does not dismiss the notice, but confirm does.
 * Before the second launch, another notice is added and a guest redeems a month card through the
 * card exchange API. The relaunch shows a "switching prevented" dialog with only a confirm button,
 * then the new notice. Two notice dialogs are shown in all, so the first notice does not come
 * back.
 */
package com.calvenia.vpn.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.card.beans.ExchangeBean;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.common.NoticeDialog;
import com.jsdata.phase.app.R;
import java.util.HashMap;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class NoticeTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void popupNoticeShowsOnceThenGuestWithPlanIsToldSwitchingIsPrevented() throws Exception {
        flow.start();
        flow.server.addNotice("Maintenance", "<p>Servers update tonight. <a href=\"https://status.example.com\">Status</a></p>", "", true);
        flow.launch();
        flow.next();
        AppFlow.waitUntil("the notice", () -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        NoticeDialog notice = (NoticeDialog) ShadowDialog.getLatestDialog();
        assertEquals("Maintenance", notice.titleView.getText().toString());
        // The HTML tags are gone from the shown text; trim drops the whitespace that the paragraph
        // markup leaves.
        assertEquals("Servers update tonight. Status", notice.contentView.getText().toString().trim());
        URLSpan[] links = ((Spanned) notice.contentView.getText()).getSpans(0, notice.contentView.length(), URLSpan.class);
        // Clicking the span starts a view intent for its address, which Robolectric records.
        links[0].onClick(notice.contentView);
        Intent link = shadowOf(flow.app).getNextStartedActivity();
        assertEquals("https://status.example.com", link.getDataString());
        // A back press leaves the notice showing; only its confirm button closes it.
        notice.onBackPressed();
        assertEquals(true, notice.isShowing());
        notice.findViewById(R.id.btn_confirm).performClick();
        assertFalse(notice.isShowing());

        // a guest who bought a plan, back on the main screen: told switching is prevented; of the
        // notices only the new one pops up
        flow.server.addNotice("Update", "<p>New servers.</p>", "", true);
        VerifyRepository.getInstance().loginAsGuest();
        // The exchange request is built by hand and blockingGet waits for it, so the plan exists
        // before the app's cached user info is refreshed.
        HttpBuilder exchange = new HttpBuilder("/api/trans/shop/card/exchange");
        exchange.params = new HashMap<>();
        exchange.params.put("card_no", flow.server.issueCardKey("time_month"));
        exchange.asSingle(ExchangeBean.class).blockingGet();
        // The cached self info must show the plan before the relaunch decides which dialogs to
        // show.
        SelfRepository.getInstance().refreshSelfInfo().blockingGet();
        flow.launch();
        flow.next();
        AppFlow.waitUntil("the switch notice", () -> ShadowDialog.getLatestDialog() instanceof CommonWhiteDialog);
        CommonWhiteDialog prevent = (CommonWhiteDialog) ShadowDialog.getLatestDialog();
        assertEquals(flow.app.getString(R.string.app_switch_account_prevent_dialog_title), prevent.titleView.getText().toString());
        // There is no cancel button, so confirm is the only way to close this dialog.
        assertEquals(View.GONE, prevent.cancelButton.getVisibility());
        prevent.confirmButton.performClick();
        assertFalse(prevent.isShowing());
        AppFlow.waitUntil("the new notice", () -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        assertEquals("Update", ((NoticeDialog) ShadowDialog.getLatestDialog()).titleView.getText().toString());
        // One Maintenance dialog and one Update dialog: Maintenance was not shown again on the
        // second launch.
        assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof NoticeDialog).count());
    }
}
