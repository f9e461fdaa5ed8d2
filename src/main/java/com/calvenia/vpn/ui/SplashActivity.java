/*
 * Serves as the launch screen. It runs app start-up through the shared InitManager, then opens
 * MainActivity. initParams drops a repeated launcher start, or posts navigation at once when
 * start-up is already done. Otherwise it registers itself as listener, attaches the manager's
 * lifecycle observer, and resumes or begins the task chain. navigateToMain, the listener callback,
 * starts MainActivity in a fresh task.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.splashscreen.SplashScreen;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.uikit.activity.UIPreferenceActivity;
import com.calvenia.vpn.manager.init.InitManager;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.main.MainActivity;
import com.jsdata.phase.app.R;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * 启动页
 */
public class SplashActivity extends UIPreferenceActivity implements CancelAdapt, InitManager.Listener {

    @Override
    public final int getTitleMode() {
        return 0;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_splash;
    }

    @Override
    public final int getNaviViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final boolean initParams(Bundle savedInstanceState) {
        // If the app already has a task and the launcher opens it again with MAIN/LAUNCHER, this
        // extra copy finishes and returns false instead of starting up a second time.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return false;
            }
        }
        InitManager manager = InitManager.getInstance();
        if (manager.initialized) {
            // Posting with no delay runs navigation after initParams returns instead of inside it.
            ThreadUtils.runOnUiThreadDelayed(
                    new NavigateToMainRunnable(manager, this), 0L);
        } else {
            manager.prepare();
            // Listener and observer are attached only while this activity is alive, after prepare.
            if (!isFinishing() && !isDestroyed()) {
                manager.listener = this;
                getLifecycle().addObserver(manager.observer);
                int index = manager.currentTaskIndex;
                // An index of -1 means no task is running. Otherwise the task at that index runs
                // again with this activity, for example when the splash is recreated during
                // start-up.
                if (index != -1) {
                    // 继续执行当前的初始化任务
                    manager.tasks.get(index).execute(this);
                } else {
                    manager.runTask(0);
                }
            }
        }
        return true;
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(new SplashBackCallback(this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // installSplashScreen has to run before super.onCreate, as the splashscreen library
        // requires.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void navigateToMain() {
        RouterImpl impl = RouterImpl.getInstance();
        Intent intent = new Intent(Utils.getApp(), MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task, so Back from MainActivity cannot return to
        // the splash.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        impl.navigate(ActivityUtils.getTopActivity(), intent, null);
    }
}
