/*
 * Opens settings from a logged-in home and checks the stored effect of each setting. The first
 * test toggles fake-IP, picks an access-control mode, chooses apps in the picker and then opens a
 * fresh settings screen to read them back. The second test covers the battery row, About, clearing
 * the cache, uploading the log and the hidden cancel-account row. Activities started for a result
 * are captured from the shadow, opened with flow.open, and given their results by hand.
 */
package com.calvenia.vpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.uikit.view.IosLikeToggleButton;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.AccessControlPackageActivity;
import com.calvenia.vpn.ui.SettingActivity;
import com.calvenia.vpn.ui.main.MainActivity;
import com.github.kr328.clash.service.model.AccessControlMode;
import com.github.kr328.clash.service.store.ServiceStore;
import com.jsdata.phase.app.R;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Each VPN setting changes the stored value it names, and a new settings screen shows it. */
@RunWith(AppTestRunner.class)
public class SettingsTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void settingsAreStoredAndShownAgain() throws Exception {
        MainActivity main = VpnFlow.home(flow);
        VpnFlow.tap(main.findViewById(R.id.cl_setting));
        SettingActivity setting = (SettingActivity) flow.next();
        // A ServiceStore on the same context reads the values the screen writes, so the checks
        // cover storage and not only the UI.
        ServiceStore store = new ServiceStore(setting);

        // fake-IP
        IosLikeToggleButton fakeIp = setting.findViewById(R.id.tb_fake_ip);
        // The starting state is recorded and not assumed: false leads to "fake-ip" and true to
        // "none".
        boolean was = fakeIp.checked;
        VpnFlow.tap(fakeIp);
        assertEquals(was ? "none" : "fake-ip", AppProxy.getInstance().appInfo.getEnhancedMode());

        // access-control mode
        VpnFlow.tap(setting.findViewById(R.id.cl_access_control_mode));
        // Row 1 of the mode dialog is AcceptSelected.
        VpnFlow.tapRow(VpnFlow.dialog().findViewById(R.id.rv_content), 1);
        assertEquals(AccessControlMode.AcceptSelected, store.getAccessControlMode());
        String selectedApps = setting.getString(R.string.app_setting_access_control_mode_allow_selected_apps);
        assertEquals(selectedApps, ((TextView) setting.findViewById(R.id.tv_access_control_mode_value)).getText().toString());

        // the apps: search, toggle, saved on back
        install("com.example.maps", "Maps");
        install("com.example.mail", "Mail");
        VpnFlow.tap(setting.findViewById(R.id.cl_access_control_package));
        // The screen is opened for a result, so it is taken from the shadow and started through
        // flow.open.
        ShadowActivity.IntentForResult asked = shadowOf(setting).getNextStartedActivityForResult();
        AccessControlPackageActivity picker = (AccessControlPackageActivity) flow.open(asked.intent);
        RecyclerView apps = picker.findViewById(R.id.rv_content);
        AppFlow.waitUntil("the apps show", () -> apps.getAdapter().getItemCount() == 2);
        ((EditText) picker.findViewById(R.id.et_search)).setText("map");
        assertEquals(1, apps.getAdapter().getItemCount());
        VpnFlow.tapRow(apps, 0);
        // Pressing back finishes the picker, and the result code and intent it set are passed to
        // settings by hand below.
        picker.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(picker.isFinishing());
        shadowOf(setting).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The saved set must hold exactly the one chosen package.
        AppFlow.waitUntil("the apps are saved", () -> Collections.singleton("com.example.maps").equals(store.getAccessControlPackages()));

        // a new settings screen reads the stored values
        setting.finish();
        // A new instance must take its state from storage and not from the old screen.
        SettingActivity again = (SettingActivity) flow.open(new Intent(setting, SettingActivity.class));
        assertEquals(!was, ((IosLikeToggleButton) again.findViewById(R.id.tb_fake_ip)).checked);
        assertEquals(selectedApps, ((TextView) again.findViewById(R.id.tv_access_control_mode_value)).getText().toString());
        VpnFlow.tap(again.findViewById(R.id.cl_access_control_package));
        AccessControlPackageActivity pickerAgain = (AccessControlPackageActivity) flow.open(shadowOf(again).getNextStartedActivityForResult().intent);
        RecyclerView appsAgain = pickerAgain.findViewById(R.id.rv_content);
        AppFlow.waitUntil("the apps show", () -> appsAgain.getAdapter().getItemCount() == 2);
        View maps = VpnFlow.row(appsAgain, 0);
        String firstName = ((TextView) maps.findViewById(R.id.tv_package_name)).getText().toString();
        // Row order is not assumed: the first row must be selected if it is maps and unselected
        // otherwise.
        assertEquals(firstName.equals("com.example.maps"), maps.findViewById(R.id.iv_select).isSelected());
    }

    @Test
    public void batteryAboutClearCacheUploadLogAndCancelRow() throws Exception {
        MainActivity main = VpnFlow.home(flow);
        VpnFlow.tap(main.findViewById(R.id.cl_setting));
        SettingActivity setting = (SettingActivity) flow.next();
        // For this user the cancel-account row is hidden.
        assertEquals(View.GONE, setting.findViewById(R.id.cl_cancel_account).getVisibility());

        // battery: the system's request screen, or a message when already exempt
        Intent battery = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + setting.getPackageName()));
        // Registering this ResolveInfo lets the battery intent resolve to an activity on the
        // shadow device.
        ResolveInfo screen = new ResolveInfo(); // the device's settings screen
        screen.activityInfo = new ActivityInfo();
        screen.activityInfo.packageName = "com.android.settings";
        screen.activityInfo.name = "Battery";
        shadowOf(setting.getPackageManager()).addResolveInfoForIntent(battery, screen);
        VpnFlow.tap(setting.findViewById(R.id.cl_battery));
        Intent started = shadowOf(setting).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.getAction());
        assertEquals("package:" + setting.getPackageName(), started.getDataString());
        // Once the app is exempt, a second tap shows a toast instead of starting the request
        // screen.
        shadowOf(setting.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(setting.getPackageName(), true);
        VpnFlow.tap(setting.findViewById(R.id.cl_battery));
        assertEquals(setting.getString(R.string.app_setting_battery_ignored), ShadowToast.getTextOfLatestToast());

        VpnFlow.tap(setting.findViewById(R.id.cl_about));
        // The activity is matched by class name only.
        assertEquals("com.calvenia.vpn.ui.AboutActivity", flow.next().getClass().getName());

        // clear cache: done after its wait
        VpnFlow.tap(setting.findViewById(R.id.cl_clear));
        // The success dialog appears only after clearing finishes, so the test waits for its text.
        AppFlow.waitUntil("the cache is cleared", () -> shows(setting.getString(R.string.app_clear_cache_success_dialog_content)));
        assertEquals("OK", ((TextView) VpnFlow.dialog().findViewById(R.id.btn_confirm)).getText().toString());
        VpnFlow.tap(VpnFlow.dialog().findViewById(R.id.btn_confirm));

        // upload log: confirmed, the log reaches the upload address
        VpnFlow.tap(setting.findViewById(R.id.cl_upload_log));
        VpnFlow.tap(VpnFlow.dialog().findViewById(R.id.btn_confirm));
        // The upload succeeds only after the confirm tap.
        AppFlow.waitUntil("the log is uploaded", () -> shows(setting.getString(R.string.app_upload_log_success_dialog_content)));
        // This is a loose check: the first log the flow's server received, decoded with the
        // default charset, contains a colon.
        assertTrue(new String(flow.server.getUploadedLogs().get(0)).contains(":"));
    }

    /**
     * Reads the texts of the latest dialog once VpnFlow.dialog finds one showing.
     */
    private static boolean shows(String text) {
        return AppFlow.visibleTexts(VpnFlow.dialog().getWindow().getDecorView()).contains(text);
    }

    /**
     * Both package names are set, and nonLocalizedLabel gives the label without a string resource.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(flow.app.getPackageManager()).installPackage(info);
    }
}
