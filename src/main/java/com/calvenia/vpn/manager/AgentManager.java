/*
 * Holds the agent terms and intro for the agent screen and fetches them again on request. The one
 * listener (the open agent screen) hears of each new value; fetches still running when the agent
 * screen is destroyed are dropped.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.agent.beans.InfoBean;
import com.calvenia.vpn.ui.AgentActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import callbacks.ToastErrorConsumer;

public final class AgentManager implements Application.ActivityLifecycleCallbacks {
    private static volatile AgentManager instance;

    /** The last intro text fetched; null before the first fetch. */
    public String intro;

    /** The last agent terms fetched; null before the first fetch. */
    public InfoBean agentInfo;

    public Listener listener;

    private final CompositeDisposable disposables = new CompositeDisposable();

    private AgentManager() {
    }

    public static AgentManager getInstance() {
        if (instance == null) {
            synchronized (AgentManager.class) {
                if (instance == null) {
                    instance = new AgentManager();
                }
            }
        }
        return instance;
    }

    /** Fetches the agent terms (rebate ratios). */
    public void fetchAgentInfo() {
        disposables.add(new HttpBuilder("/api/user/agent/info").request(InfoBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    agentInfo = info;
                    if (listener != null) {
                        listener.onAgentInfoChanged(info);
                    }
                }, new ToastErrorConsumer(CentralHub.get(IToast.class), 13)));
    }

    /** Fetches the agent intro text (the intro of the agent terms answer). */
    public void fetchIntro() {
        disposables.add(new HttpBuilder("/api/user/agent/info").request(IntroBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    intro = bean.intro;
                    if (listener != null) {
                        listener.onIntroChanged(bean.intro);
                    }
                }, new ToastErrorConsumer(CentralHub.get(IToast.class), 13)));
    }

    /** The intro field of /api/user/agent/info. */
    static final class IntroBean {
        String intro;
    }

    /** The agent screen; each method has an empty default. */
    public interface Listener {
        default void onAgentInfoChanged(InfoBean agentInfo) {
        }

        default void onIntroChanged(String intro) {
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
        if (activity instanceof AgentActivity) {
            disposables.clear();
        }
    }
}
