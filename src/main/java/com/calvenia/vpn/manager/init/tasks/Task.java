/*
 * One step of the app's start (InitManager). It runs on the start screen and, when done, calls
 * InitManager.onTaskFinished so the next step runs.
 */
package com.calvenia.vpn.manager.init.tasks;

import android.app.Activity;

public interface Task {
    /** Runs the step, or shows its state again on a new start screen when it already runs. */
    void execute(Activity activity);
}
