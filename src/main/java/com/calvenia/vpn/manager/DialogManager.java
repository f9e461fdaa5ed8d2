/*
 * Shows queued dialogs one at a time, each on the activity in front. A dialog is built by its
 * DialogBuilder only when its turn comes and an activity is resumed; when that activity goes away
 * before the dialog was closed, the dialog is built again on the next one. A task ends when its
 * dialog is dismissed or the task is cancelled; its listeners then hear of it.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class DialogManager implements Application.ActivityLifecycleCallbacks {
    private static volatile DialogManager instance;

    private final LinkedList<DialogTaskImpl> queue = new LinkedList<>();
    private DialogTaskImpl current;
    private Activity resumedActivity;

    private DialogManager() {
        Utils.getApp().registerActivityLifecycleCallbacks(this);
        // Made after an activity came to the front: that activity is taken as the resumed one.
        resumedActivity = ActivityUtils.getTopActivity();
    }

    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    /** Queues the dialog and returns its task; may be called from any thread. */
    public DialogTask enqueue(DialogBuilder builder) {
        DialogTaskImpl task = new DialogTaskImpl(this, builder);
        ThreadUtils.runOnUiThread(() -> {
            if (!task.finished) {
                queue.add(task);
                showNext();
            }
        });
        return task;
    }

    private void showNext() {
        if (current != null) {
            return;
        }
        Activity activity = resumedActivity;
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        DialogTaskImpl task = queue.poll();
        if (task == null) {
            return;
        }
        current = task;
        Dialog dialog = task.builder.createDialog(activity);
        task.activity = activity;
        task.dialog = dialog;
        dialog.setOnDismissListener(task);
        dialog.show();
    }

    void finish(DialogTaskImpl task) {
        if (task.finished) {
            return;
        }
        task.finished = true;
        queue.remove(task);
        if (current == task) {
            current = null;
        }
        for (TaskListener listener : new ArrayList<>(task.listeners)) {
            listener.onTaskFinished(task);
        }
        showNext();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
        showNext();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
        DialogTaskImpl task = current;
        // The dialog went with its activity without being closed: it is shown again, first, on
        // the next activity.
        if (task != null && task.activity == activity) {
            task.dialog.setOnDismissListener(null);
            task.dialog = null;
            task.activity = null;
            current = null;
            queue.addFirst(task);
            showNext();
        }
    }

    /** Builds a queued dialog, without showing it, on the activity it is to appear on. */
    public interface DialogBuilder {
        Dialog createDialog(Activity activity);
    }

    /** A queued dialog. */
    public interface DialogTask {
        /** Removes the dialog from the queue, or dismisses it when it is showing. */
        void cancel();
    }

    /** Told when a task has ended (dialog dismissed or task cancelled). */
    public interface TaskListener {
        void onTaskFinished(DialogTask task);
    }

    public static final class DialogTaskImpl implements DialogTask, DialogInterface.OnDismissListener {
        public final DialogManager manager;
        public final DialogBuilder builder;
        public final List<TaskListener> listeners = new ArrayList<>();
        public Dialog dialog;
        public Activity activity;
        public boolean finished;

        DialogTaskImpl(DialogManager manager, DialogBuilder builder) {
            this.manager = manager;
            this.builder = builder;
        }

        @Override
        public void cancel() {
            ThreadUtils.runOnUiThread(() -> {
                Dialog shown = dialog;
                if (shown != null) {
                    shown.dismiss();
                }
                manager.finish(this);
            });
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            manager.finish(this);
        }
    }
}
