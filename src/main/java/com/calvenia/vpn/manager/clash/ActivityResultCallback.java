/*
 * Receives the answer of the system VPN-permission screen opened by ClashStateAction: granted
 * starts the VPN and completes the waiting connect; refused ends it with a silent cancel.
 */
package com.calvenia.vpn.manager.clash;

import android.app.Activity;

import androidx.activity.result.ActivityResult;

import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.exceptions.ApiException;

import io.reactivex.SingleEmitter;

public final class ActivityResultCallback implements androidx.activity.result.ActivityResultCallback<ActivityResult> {
    public final ClashStateManager manager;
    public final int type;

    public ActivityResultCallback(ClashStateManager manager, int type) {
        this.manager = manager;
        this.type = type;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        SingleEmitter<Optional> emitter = manager.permissionEmitter;
        manager.permissionEmitter = null;
        if (emitter == null) {
            return;
        }
        if (result.getResultCode() != Activity.RESULT_OK) {
            emitter.tryOnError(new ApiException("VPN permission refused", -1, null));
            return;
        }
        manager.startEngine(emitter);
    }
}
