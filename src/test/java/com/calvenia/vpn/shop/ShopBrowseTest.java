/*
 * Checks the plan list of the shop screen opened from the home button. It first checks the
 * logged-out footer, then logs in through VerifyRepository and waits for the plans to load. It
 * then switches to the traffic tab and reads the text shown in each row.
 */
package com.calvenia.vpn.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.ui.ShopActivity;
import com.jsdata.phase.app.R;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.calvenia.vpn.AppTestRunner;

/** Browse plans: home's shop button, the logged-out footer, the time and traffic tabs from the config, the rows. */
@RunWith(AppTestRunner.class)
public class ShopBrowseTest {
    /**
     * ShopFlow owns the app for this test, and stop() tears it down after every run.
     */
    private final ShopFlow shop = new ShopFlow();

    @After
    public void stop() {
        shop.stop();
    }

    @Test
    public void shopShowsTimeAndTrafficPlans() throws Exception {
        ShopActivity activity = shop.shop(shop.home());
        // While logged out, the list holds only the empty-state rows, in this order.
        assertEquals(List.of("Nothing here yet", "Log in to see the plans."), AppFlow.visibleTexts(ShopFlow.rows(activity)));

        shop.flow.server.addUser("browse@example.com", "secret123");
        // The login goes through the repository instead of the login screen, and the shop page,
        // already open, updates on its own once the plans arrive.
        VerifyRepository.getInstance().loginByPassword("browse@example.com", "secret123");
        AppFlow.waitUntil("the plans show", () -> AppFlow.visibleTexts(ShopFlow.rows(activity)).contains("1 Year"));
        RecyclerView rows = ShopFlow.rows(activity);
        // Row 1 holds the yearly plan, and its texts come in layout order: name, badge, bonus,
        // list price and then price.
        List<String> year = AppFlow.visibleTexts(rows.getChildAt(1));
        assertEquals(List.of("1 Year", "Best value", "+30 days free", "$119.88", "59.99"), year);

        // Switching tabs changes which page is shown, so rows() is called again and returns the
        // list that is now visible.
        activity.findViewById(R.id.fl_traffic).performClick();
        AppFlow.waitUntil("the traffic plans show", () -> AppFlow.visibleTexts(ShopFlow.rows(activity)).contains("100 GB"));
        List<String> traffic = AppFlow.visibleTexts(ShopFlow.rows(activity).getChildAt(0));
        assertEquals(List.of("100 GB", "4.99"), traffic);
    }
}
