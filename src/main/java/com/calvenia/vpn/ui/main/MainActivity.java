/*
 * Hosts the home screen in a drawer layout and acts as the login gate for MineFragment. Setup
 * reads a refresh flag from the launching intent, binds the drawer and fragment container, and
 * when the flag is set refreshes AccountManager and passes its account to the HomeFragment;
 * onNewIntent repeats that check for later intents. Drawer slides animate views inside the drawer,
 * and open and close events are forwarded to the HomeFragment. requireLogin hands out Singles
 * built on PendingEmitterSource, and any emitter queued in pendingEmitters is completed with TRUE
 * when onReady runs.
 */
package com.calvenia.vpn.ui.main;

import com.calvenia.datacenter.proxy.AccountInfoProxy;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;

import com.calvenia.datacenter.manager.AccountManager;
import com.calvenia.uikit.activity.BaseActivity;
import com.jsdata.phase.app.R;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

import java.util.ArrayList;
import java.util.LinkedList;

public class MainActivity extends BaseActivity implements MineFragment.Listener {

    /**
     * Key of the boolean extra read by both initParams and onNewIntent; a missing key reads as
     * false.
     */
    public static final String REFRESH_ACCOUNT_EXTRA = MainActivity.class.getName() + ".refreshAccount";

    public final LinkedList<SingleEmitter<Boolean>> pendingEmitters = new LinkedList<>();
    public DrawerLayout drawerLayout;
    public FragmentContainerView fragmentContainer;
    /**
     * Cleared as soon as the refresh runs, so one intent triggers at most one refresh.
     */
    public boolean refreshAccount;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_main;
    }

    @Override
    public final boolean initParams(Bundle savedInstanceState) {
        if (!super.initParams(savedInstanceState)) {
            return false;
        }
        BaseBundle extras = getIntent().getExtras();
        if (extras != null) {
            refreshAccount = extras.getBoolean(REFRESH_ACCOUNT_EXTRA);
        }
        return true;
    }

    @Override
    public final void onReady() {
        notifyPendingEmitters();
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        drawerLayout = findViewById(R.id.dl_main);
        fragmentContainer = findViewById(R.id.fcv_home);

        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back first closes an open drawer; only with the drawer closed does it finish the
                // activity.
                if (drawerLayout.isOpen()) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    finish();
                }
            }
        });

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The views are looked up inside drawerView on every slide, so the drawer content
                // must contain all three ids.
                View sideBar = drawerView.findViewById(R.id.cl_side_bar);
                View contentLeft = drawerView.findViewById(R.id.vw_content_left);
                View contentRight = drawerView.findViewById(R.id.vw_content_right);
                int space = getResources().getDimensionPixelSize(R.dimen.app_side_bar_space);
                // With slideOffset 0.5 and a 40 px dimension, the side bar sits at -20 px with
                // alpha 0.45, the left content at alpha 0.2, and the right content moves +20 px;
                // at 1 the side bar rests in place at alpha 0.9.
                sideBar.setTranslationX(-space * (1 - slideOffset));
                sideBar.setAlpha(0.9f * slideOffset);
                contentLeft.setAlpha(0.4f * slideOffset);
                contentRight.setTranslationX(space * slideOffset);
            }

            // The container must hold a HomeFragment here and below, or the cast throws.
            @Override
            public void onDrawerOpened(View drawerView) {
                ((HomeFragment) getSupportFragmentManager().findFragmentById(R.id.fcv_home)).handleDrawerOpened();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                ((HomeFragment) getSupportFragmentManager().findFragmentById(R.id.fcv_home)).handleDrawerClosed();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // no-op
            }
        });

        HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.fcv_home);
        homeFragment.drawerHolder = new PendingEmitterSource(this);
        // The refresh runs here, not in initParams, because it needs the fragment looked up just
        // above.
        if (refreshAccount) {
            refreshAccount = false;
            AccountManager.getInstance().refresh();
            homeFragment.updateAccount(AccountInfoProxy.getInstance().accountInfo);
        }
    }

    // 完成所有等待中的请求
    public final void notifyPendingEmitters() {
        if (!pendingEmitters.isEmpty()) {
            // The queue is copied and cleared before emitting, so an emitter added during an
            // onSuccess callback waits for the next call instead of disturbing this loop.
            ArrayList<SingleEmitter<Boolean>> emitterList = new ArrayList<>(pendingEmitters);
            pendingEmitters.clear();
            for (SingleEmitter<Boolean> emitter : emitterList) {
                emitter.onSuccess(Boolean.TRUE);
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the extras read below, and later getIntent calls, come
        // from the new intent.
        setIntent(intent);
        BaseBundle extras = getIntent().getExtras();
        // An intent without extras leaves the previous flag value in place.
        if (extras != null) {
            refreshAccount = extras.getBoolean(REFRESH_ACCOUNT_EXTRA);
            HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.fcv_home);
            if (refreshAccount) {
                refreshAccount = false;
                AccountManager.getInstance().refresh();
                homeFragment.updateAccount(AccountInfoProxy.getInstance().accountInfo);
            }
        }
    }

    @Override
    public final Single<Boolean> requireLogin() {
        // A new source is built for every call, so each subscriber gets its own emitter;
        // subscription is moved to the main thread.
        PendingEmitterSource source = new PendingEmitterSource(this);
        return Single.create(source)
                .subscribeOn(AndroidSchedulers.mainThread());
    }

}
