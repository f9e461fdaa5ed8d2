/*
 * Tells a guest with a paid plan, once per run, that the account cannot be switched (the notice of
 * MultiActionCallback type 1), when the main screen comes to the front. currentCheck is the queued
 * notice while it is open; a switch-account tap is dropped meanwhile.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.ui.main.MainActivity;

public final class CheckOfficialAccountManager implements Application.ActivityLifecycleCallbacks, DialogManager.TaskListener {
    private static volatile CheckOfficialAccountManager instance;

    /** The queued account-switch notice; null when none is queued or open. */
    public DialogManager.DialogTask currentCheck;

    private boolean shown;

    private CheckOfficialAccountManager() {
    }

    public static CheckOfficialAccountManager getInstance() {
        if (instance == null) {
            synchronized (CheckOfficialAccountManager.class) {
                if (instance == null) {
                    instance = new CheckOfficialAccountManager();
                }
            }
        }
        return instance;
    }

    /** Queues the notice for a guest with a paid node class and a valid VIP. */
    public void check() {
        if (shown || currentCheck != null || !VerifyRepository.getInstance().verified) {
            return;
        }
        InfoBean info = SelfInfoProxy.getInstance().info;
        if (info == null || !info.isIs_guest() || info.getNode_class() == 0 || !info.isVIPValid()) {
            return;
        }
        shown = true;
        DialogManager.DialogTask task = DialogManager.getInstance().enqueue(new MultiActionCallback(this, 1));
        ((DialogManager.DialogTaskImpl) task).listeners.add(this);
        currentCheck = task;
    }

    @Override
    public void onTaskFinished(DialogManager.DialogTask task) {
        if (currentCheck == task) {
            currentCheck = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof MainActivity) {
            check();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
