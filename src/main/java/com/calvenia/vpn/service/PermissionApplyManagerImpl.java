/*
 * Wraps the permission flow in an RxJava Single that does its work on subscription, on the main
 * thread, against whatever activity is on top at that moment. Each system prompt goes through a
 * launcher registered on that activity's result registry under a fresh key, and the launcher is
 * removed after its one answer. Apart from the immediate grant, only the dialogs and the result
 * callback finish the Single, so each of their paths ends in onSuccess or tryOnError. requestCount
 * is the only state shared between requests.
 */
package com.calvenia.vpn.service;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.calvenia.centralhub.services.permission.IPermissionApplyManager;
import com.calvenia.centralhub.services.permission.PermissionException;
import com.calvenia.core.Optional;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks for a permission from the top activity. A permission already held succeeds at once. After
 * an earlier refusal the rationale dialog comes first; a refusal the system no longer asks about
 * shows the setting dialog, whose confirm opens the app's system settings. Every refusal or cancel
 * fails with PermissionException.
 */
public final class PermissionApplyManagerImpl implements IPermissionApplyManager {
    public static PermissionApplyManagerImpl instance;

    /**
     * Numbers each registration so overlapping requests get distinct registry keys, e.g.
     * permission#1 and then permission#2.
     */
    private final AtomicInteger requestCount = new AtomicInteger();

    @Override
    public Single<Optional> requestPermission(final String permission, final PermissionDialogInfo rationale,
                                              final PermissionDialogInfo setting) {
        return Single.<Optional>create(emitter -> {
            Activity activity = ActivityUtils.getTopActivity();
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                emitter.onSuccess(Optional.EMPTY);
                return;
            }
            // The cast requires the top activity to be a ComponentActivity, because the launcher
            // is registered on its result registry.
            ComponentActivity host = (ComponentActivity) activity;
            // True after an earlier refusal that the system still asks about; the prompt is
            // launched only once the rationale dialog is confirmed, and its cancel fails the
            // request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(host, permission)) {
                showDialog(host, rationale, emitter, permission, () -> launch(host, permission, setting, emitter));
            } else {
                launch(host, permission, setting, emitter);
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    private void launch(final ComponentActivity host, final String permission, final PermissionDialogInfo setting,
                        final SingleEmitter<Optional> emitter) {
        // A one-element array lets the result callback reach the launcher, which does not exist
        // yet when the lambda is created.
        final ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String> launcher = host.getActivityResultRegistry().register(
                "permission#" + requestCount.incrementAndGet(), new ActivityResultContracts.RequestPermission(),
                granted -> {
                    // Unregisters on the first result, so each launcher answers exactly one
                    // request and leaves no entry in the registry.
                    holder[0].unregister();
                    if (granted) {
                        emitter.onSuccess(Optional.EMPTY);
                    } else if (!ActivityCompat.shouldShowRequestPermissionRationale(host, permission)) {
                        // The system no longer asks: only the settings screen can grant it.
                        showDialog(host, setting, emitter, permission, () -> {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", host.getPackageName(), null));
                            host.startActivity(intent);
                            // The request fails even though settings were opened; a grant made
                            // there is seen only by a later request.
                            emitter.tryOnError(new PermissionException(permission));
                        });
                    } else {
                        emitter.tryOnError(new PermissionException(permission));
                    }
                });
        // Filled before launch, so the callback always finds the launcher it has to unregister.
        holder[0] = launcher;
        launcher.launch(permission);
    }

    private static void showDialog(Activity activity, PermissionDialogInfo info, final SingleEmitter<Optional> emitter,
                                   final String permission, final Runnable onConfirm) {
        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
        dialog.setContent(info.content);
        dialog.setCancelText(info.cancel);
        dialog.setConfirmText(info.confirm);
        // Back and outside taps cannot close the dialog, so it ends only through a button, and
        // each button resolves the request.
        dialog.setCancelable(false);
        dialog.listener = new CommonWhiteDialog.CommonWhiteDialogListener() {
            @Override
            public void onCancel(CommonWhiteDialog d) {
                // tryOnError drops the error when the subscriber has already gone, rather than
                // passing it to RxJava's global error handler.
                emitter.tryOnError(new PermissionException(permission));
            }

            @Override
            public void onConfirm(CommonWhiteDialog d) {
                onConfirm.run();
            }
        };
        dialog.show();
    }
}
