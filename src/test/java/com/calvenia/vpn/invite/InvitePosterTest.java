/*
 * Follows a logged-in user from home to the invite screen, taps the QR-code share button, and
 * follows the result into the system share chooser. A resolve entry for the chooser action is
 * registered with Robolectric's package manager, and the test polls for the next started activity.
 * The poster image is read back through the content resolver, from the stream URI in the wrapped
 * send intent. The test ends by checking that the poster view id is no longer in the invite
 * screen's view hierarchy.
 */
package com.calvenia.vpn.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.TextView;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.wallet.WalletFlow;
import com.jsdata.phase.app.R;
import java.io.InputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Invite → share poster: rendered off screen, saved, and handed to the share chooser as an image. */
@RunWith(AppTestRunner.class)
public class InvitePosterTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void sharePoster() throws Exception {
        // Promotion off, so opening the invite screen does not bring up the promotion's rules
        // dialog over the plain layout.
        flow.server.setInvitePromotion(false);
        WalletFlow.loggedInHome(flow).findViewById(R.id.iv_invite).performClick();
        Activity invite = flow.next();
        TextView code = invite.findViewById(R.id.tv_code);
        // The code text fills in only after the invite info loads, so the test waits before
        // sharing.
        AppFlow.waitUntil("the invite info", () -> code.getText().length() > 0);

        // the device's share chooser (a system screen)
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "com.android.internal.app.ChooserActivity";
        // Gives the chooser intent an activity to resolve to under Robolectric, as it would on a
        // device.
        shadowOf(flow.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        invite.findViewById(R.id.ibtn_share_qrcode).performClick();
        // A one-element array lets the lambda keep the intent it polls for. getNextStartedActivity
        // takes each intent off the queue, so the value the condition saw has to be stored.
        Intent[] started = new Intent[1];
        AppFlow.waitUntil("the share chooser", () -> (started[0] = shadowOf(flow.app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        // The chooser carries the real send intent in EXTRA_INTENT; that intent's type and
        // EXTRA_STREAM describe the saved poster.
        Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri poster = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = flow.app.getContentResolver().openInputStream(poster)) {
            // A non-null decode shows that the URI points at readable image data, not merely that
            // some URI was passed.
            assertTrue(BitmapFactory.decodeStream(in) != null);
        }
        assertNull("the poster is not left on screen", invite.findViewById(R.id.fl_poster));
    }
}
