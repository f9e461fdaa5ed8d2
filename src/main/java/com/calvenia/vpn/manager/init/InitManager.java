/*
 * Runs the app's start steps (tasks) one after another on the start screen, then tells the
 * listener (the start screen) to go on to the main screen. The state outlives the start screen, so
 * a recreated start screen goes on with the current step; observer forgets a destroyed listener.
 */
package com.calvenia.vpn.manager.init;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.ActivityUtils;
import com.calvenia.vpn.manager.init.tasks.CheckConfigTask;
import com.calvenia.vpn.manager.init.tasks.PrivacyTask;
import com.calvenia.vpn.manager.init.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public final class InitManager {
    private static volatile InitManager instance;

    /** All steps are done. */
    public boolean initialized;

    /** The start screen waiting for the steps; null while none is open. */
    public Listener listener;

    /** Added to the start screen's lifecycle: drops it as listener when it is destroyed. */
    public final LifecycleObserver observer = new ListenerObserver();

    /** The step running; -1 before the first and after the last. */
    public int currentTaskIndex = -1;

    public final List<Task> tasks = new ArrayList<>();

    private InitManager() {
    }

    public static InitManager getInstance() {
        if (instance == null) {
            synchronized (InitManager.class) {
                if (instance == null) {
                    instance = new InitManager();
                }
            }
        }
        return instance;
    }

    /** Sets up the steps: the privacy consent, then fetching the remote config. */
    public void prepare() {
        if (tasks.isEmpty()) {
            tasks.add(new PrivacyTask());
            tasks.add(new CheckConfigTask());
        }
    }

    /** Runs the step at index; past the last step, marks the start done and goes on. */
    public void runTask(int index) {
        if (index >= tasks.size()) {
            currentTaskIndex = -1;
            initialized = true;
            if (listener != null) {
                listener.navigateToMain();
            }
            return;
        }
        currentTaskIndex = index;
        Activity activity = listener instanceof Activity ? (Activity) listener : ActivityUtils.getTopActivity();
        tasks.get(index).execute(activity);
    }

    /** Called by a step when it is done: the next one runs. */
    public void onTaskFinished(Task task) {
        runTask(tasks.indexOf(task) + 1);
    }

    public interface Listener {
        void navigateToMain();
    }

    private final class ListenerObserver implements LifecycleEventObserver {
        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                source.getLifecycle().removeObserver(this);
                if (listener == source) {
                    listener = null;
                }
            }
        }
    }
}
