/*
 * Connects the VPN (type 5), queued on ClashStateManager.taskQueue: when the system still has to
 * grant the VPN permission, the fragment's launcher opens its screen and ActivityResultCallback
 * goes on; otherwise the engine starts at once. An engine already running completes at once.
 */
package com.calvenia.vpn.manager.clash;

import android.content.Intent;
import android.net.VpnService;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.Utils;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.exceptions.ApiException;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public final class ClashStateAction implements SingleOnSubscribe<Optional> {
    public final int type;
    public final ClashStateManager manager;
    public final Fragment fragment;

    public ClashStateAction(int type, ClashStateManager manager, Fragment fragment) {
        this.type = type;
        this.manager = manager;
        this.fragment = fragment;
    }

    @Override
    public void subscribe(SingleEmitter<Optional> emitter) {
        if (manager.running) {
            emitter.onSuccess(Optional.EMPTY);
            return;
        }
        Intent intent = VpnService.prepare(Utils.getApp());
        if (intent == null) {
            manager.startEngine(emitter);
            return;
        }
        ActivityResultLauncher<Intent> launcher = manager.launchers.get(fragment);
        // The screen that asked is gone: nothing is left to show the permission screen on.
        if (launcher == null) {
            emitter.onError(new ApiException("no screen for the VPN permission", -1, null));
            return;
        }
        manager.permissionEmitter = emitter;
        launcher.launch(intent);
    }
}
