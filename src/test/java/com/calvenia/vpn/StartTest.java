/*
 * Launches the app against the test server and checks that the home screen shows server-supplied
 * text and the website link, and that the menu icon opens the drawer. It also checks that the
 * install is reported exactly once, even when the content provider is set up a second time.
 */
package com.calvenia.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;
import com.calvenia.vpn.ui.main.MainActivity;
import com.jsdata.phase.app.R;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class StartTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void launcherReachesHomeWithServerData() throws Exception {
        flow.start();
        flow.launch();
        Activity main = flow.next();
        assertTrue(main instanceof MainActivity);
        List<String> texts = AppFlow.visibleTexts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Welcome"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("127.0.0.1:8765/pages/website.html")));

        DrawerLayout drawer = main.findViewById(R.id.dl_main);
        main.findViewById(R.id.iv_menu).performClick();
        AppFlow.waitUntil("the drawer opens", () -> {
            drawer.computeScroll(); // the frame a screen would draw moves the slide on
            return drawer.isDrawerOpen(GravityCompat.START);
        });

        // the first start reports the install once; a second start (the provider runs again) does not
        AppFlow.waitUntil("the install report", () -> flow.server.getInstalls().size() == 1);
        // Creating VPNProvider again acts as a second app start. The sleep and idle give any
        // second install report time to reach the server before the count is checked.
        Robolectric.setupContentProvider(VPNProvider.class);
        Thread.sleep(500);
        AppFlow.idle();
        assertEquals(1, flow.server.getInstalls().size());
    }
}
