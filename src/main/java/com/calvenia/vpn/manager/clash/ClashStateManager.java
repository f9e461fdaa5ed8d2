/*
 * The VPN's state as the screens see it. It follows the engine's service (running = connected)
 * and tells its listeners, on the main thread, of each change. Connecting goes through taskQueue
 * (ClashStateAction), so connects run one after another; disconnect and reload act on the service
 * directly. A start that fails shows the service-exception dialog.
 */
package com.calvenia.vpn.manager.clash;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.vpn.manager.ServiceExceptionManager;
import com.github.kr328.clash.service.ClashService;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ClashStateManager implements ClashService.Listener {
    private static volatile ClashStateManager instance;

    public final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /** Each screen's launcher of the system VPN-permission screen (removed by ClashStateObserver). */
    public final Map<Fragment, ActivityResultLauncher<Intent>> launchers = new HashMap<>();

    public final TaskQueue taskQueue = new TaskQueue();

    /** Whether the VPN is connected (the engine's service runs). */
    public volatile boolean connected;

    /** Whether the engine's service runs. */
    public volatile boolean running;

    /** The connect waiting for the VPN-permission answer; null when none waits. */
    public SingleEmitter<Optional> permissionEmitter;

    private ClashStateManager() {
        running = ClashService.isRunning();
        connected = running;
        ClashService.listeners.add(this);
    }

    public static ClashStateManager getInstance() {
        if (instance == null) {
            synchronized (ClashStateManager.class) {
                if (instance == null) {
                    instance = new ClashStateManager();
                }
            }
        }
        return instance;
    }

    /** Starts the engine with the current profile and selects the chosen server. */
    void startEngine(SingleEmitter<Optional> emitter) {
        try {
            ClashService.start(Utils.getApp(), ClashConfigManager.getInstance().buildProfile());
            ClashConfigManager.getInstance().applySelection();
        } catch (RuntimeException e) {
            ServiceExceptionManager.getInstance().show();
            // The dialog tells the user; the caller gets a silent error.
            emitter.tryOnError(new ApiException(String.valueOf(e.getMessage()), -1, null));
            return;
        }
        emitter.onSuccess(Optional.EMPTY);
    }

    /** Stops the engine's service. */
    public Single<Optional> disconnect() {
        return Single.fromCallable(() -> {
            ClashService.stop(Utils.getApp());
            return Optional.EMPTY;
        });
    }

    /** Gives the running engine the current profile (settings, server list, server choice). */
    public Single<Optional> reload() {
        return Single.fromCallable(() -> {
            ClashService.reload(ClashConfigManager.getInstance().buildProfile());
            ClashConfigManager.getInstance().applySelection();
            return Optional.EMPTY;
        });
    }

    @Override
    public void onStateChanged(boolean nowRunning) {
        ThreadUtils.runOnUiThread(() -> {
            if (running == nowRunning && connected == nowRunning) {
                return;
            }
            running = nowRunning;
            connected = nowRunning;
            for (Listener listener : listeners) {
                if (!nowRunning) {
                    listener.onStateReset();
                }
                listener.onConnectStateChanged(nowRunning);
            }
        });
    }

    public interface Listener {
        /** The engine stopped; state kept for a connection is to be dropped. */
        void onStateReset();

        void onConnectStateChanged(boolean connected);
    }

    /** Runs queued actions one after another, each on the main thread. */
    public static final class TaskQueue {
        private Completable last = Completable.complete();

        public synchronized <T> Single<T> enqueue(SingleOnSubscribe<T> action) {
            Single<T> single = last.andThen(Single.create(action).subscribeOn(AndroidSchedulers.mainThread())).cache();
            last = single.ignoreElement().onErrorComplete();
            return single;
        }
    }
}
