package com.calvenia.vpn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.calvenia.datacenter.manager.AccountManager;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.stub.server.ApiServer;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.main.MainActivity;
import com.jsdata.phase.app.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;

/** Runs the app as a user does: the API stand-in on this machine, the launcher intent, then each started screen. */
public final class AppFlow {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ApiServer server = new ApiServer();

    public AppFlow() {
        // Robolectric's framework credential service (SDK 34+) never answers; without it androidx.credentials
        // takes the provider the manifest names (the Google sign-in stand-in), as it does before Android 14.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
    }

    /** Starts the API stand-in on the port of the configured config address (a resource value). */
    public AppFlow start() throws Exception {
        return start(Uri.parse(app.getString(R.string.app_config_url)).getPort());
    }

    public AppFlow start(int port) throws Exception {
        server.start(port);
        return this;
    }

    public void stop() {
        server.stop();
    }

    /** Starts the stand-in and the app, and returns the home screen the launcher leads to. */
    public MainActivity home() throws Exception {
        start();
        launch();
        return (MainActivity) next();
    }

    /** The home screen with a user of the stand-in logged in through the app's own repository. */
    public MainActivity loggedInHome(String account, String password) throws Exception {
        MainActivity main = home();
        server.addUser(account, password);
        VerifyRepository.getInstance().loginByPassword(account, password);
        waitUntil("the account refresh after login", () -> !AccountManager.getInstance().refreshing);
        return main;
    }

    /** Launches the manifest's launcher activity, and agrees to the privacy consent when it is asked. */
    public Activity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("launcher intent", launch);
        Activity splash = open(launch);
        if (!AppProxy.getInstance().appConfig.isPrivacyAgreed()) {
            waitUntil("the privacy consent", () -> ShadowDialog.getLatestDialog() instanceof CommonWhiteDialog);
            ((CommonWhiteDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
            ShadowDialog.reset();
            idle();
        }
        return splash;
    }

    public Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen the app started last, waiting for it up to 10 s. */
    public Activity next() {
        Intent[] started = new Intent[1];
        waitUntil("a screen is started", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return open(started[0]);
    }

    /** Runs what is due on the main looper, 50 ms of its clock on (animations and delays move). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
