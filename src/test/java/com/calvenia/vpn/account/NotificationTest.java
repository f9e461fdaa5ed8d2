/*
 * Adds a notice with HTML content and no link to the test server and waits for the home screen's
 * notice bar. It taps the bar's first item and checks that NotificationActivity shows the title
 * and the content as plain text.
 */
package com.calvenia.vpn.account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.NotificationActivity;
import com.jsdata.phase.app.R;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A notice without a link opens its detail from the home screen's notice bar. */
@RunWith(AppTestRunner.class)
public class NotificationTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void noticeBarOpensTheNoticeDetail() throws Exception {
        flow.server.addNotice("Maintenance", "<p>Servers restart at <b>5:00</b></p>", "", false);
        Activity main = flow.home();
        ViewGroup bar = main.findViewById(R.id.np_notice);
        AppFlow.waitUntil("the notice bar shows", () -> bar.getVisibility() == View.VISIBLE);
        // The bar's first child is the notice view that takes the tap.
        bar.getChildAt(0).performClick();
        Activity detail = flow.next();
        assertTrue(detail instanceof NotificationActivity);
        List<String> texts = AppFlow.visibleTexts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Maintenance"));
        // The HTML tags are dropped from the shown text and trim allows surrounding whitespace, so
        // "<p>Servers restart at <b>5:00</b></p>" matches "Servers restart at 5:00".
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.trim().equals("Servers restart at 5:00")));

        // Without a notice the screen closes itself.
        assertTrue(flow.open(new Intent(flow.app, NotificationActivity.class)).isFinishing());
    }
}
