/*
 * Drops a fragment's VPN-permission launcher from ClashStateManager.launchers when the fragment is
 * destroyed.
 */
package com.calvenia.vpn.manager.clash;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * The manager's launchers map has no other way of learning that a screen is gone.
 */
public final class ClashStateObserver implements LifecycleEventObserver {
    public final ClashStateManager manager;
    public final Fragment fragment;

    public ClashStateObserver(ClashStateManager manager, Fragment fragment) {
        this.manager = manager;
        this.fragment = fragment;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // A ClashStateAction still aimed at this fragment then finds no launcher and fails
            // with an error instead of launching on a destroyed screen.
            manager.launchers.remove(fragment);
            // After ON_DESTROY the observer has nothing left to do, so it unregisters itself.
            source.getLifecycle().removeObserver(this);
        }
    }
}
