/*
 * Checks that the app's string resources link to the same id under both generated R packages, and
 * that the application context reads that string as "VPN".
 */
package com.calvenia.vpn;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class BuildTest {
    @Test
    public void resourcesLinkUnderBothRPackages() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(com.jsdata.phase.app.R.string.app_name, com.calvenia.vpn.R.string.app_name);
        assertEquals("VPN", context.getString(com.calvenia.vpn.R.string.app_name));
    }
}
