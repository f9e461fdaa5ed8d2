/*
 * Lets the user pick packages from a searchable list and returns the chosen package names to the
 * caller. The item list is built off the main thread, bound to the activity lifecycle, and shown
 * through a diff-based RecyclerView adapter. Typing in the search box narrows the visible items by
 * label through filterPackages. confirmSelection then sends back the package names of every
 * selected item as the activity result.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.EditText;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.ui.common.CommonNavView;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.github.kr328.clash.service.store.ServiceStore;
import com.jsdata.phase.app.R;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleObserveOn;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccessControlPackageActivity extends BaseActivity {
    /**
     * The key is LoginActivity's class name plus ".packages". Callers must read the result using
     * this constant, not a name derived from this class.
     */
    public static final String PACKAGES_EXTRA_KEY = LoginActivity.class.getName() + ".packages";
    public CommonNavView navView;
    public EditText searchView;
    public RecyclerView recyclerView;
    public ServiceStore serviceStore;
    /**
     * Starts as an immutable empty list and stays so until the load delivers items. A search or
     * confirm before then sees nothing.
     */
    public List<ItemBean> packages = Collections.emptyList();
    public BaseQuickAdapter<ItemBean, BaseViewHolder> adapter;

    @Override
    public final int getNaviViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_access_control_package;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    /**
     * selected is the only mutable field; confirmSelection reads it to build the result.
     */
    public static class ItemBean {
        public final String packageName;
        public final String label;
        public final Drawable icon;
        public boolean selected;

        public ItemBean(
            String packageName,
            String label,
            Drawable icon,
            boolean selected
        ) {
            this.packageName = packageName;
            this.label = label;
            this.icon = icon;
            this.selected = selected;
        }
    }

    @Override
    public final boolean initParams(Bundle savedInstanceState) {
        if (!super.initParams(savedInstanceState)) {
            return false;
        }
        // Created only when the base initialization succeeds. If super returns false, this method
        // returns before the store exists.
        serviceStore = new ServiceStore(this);
        return true;
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        navView = (CommonNavView) findViewById(R.id.cnv_nav);
        searchView = (EditText) findViewById(R.id.et_search);
        recyclerView = (RecyclerView) findViewById(R.id.rv_content);

        navView.setListener(new NavListener(this));

        getOnBackPressedDispatcher().addCallback(new AccessControlBackCallback(this));
        searchView.addTextChangedListener(new AccessControlSearchWatcher(this));
        adapter = new AccessControlPackageAdapter(R.layout.app_item_access_control_package);
        adapter.setDiffCallback(new AccessControlPackageDiffCallback());
        adapter.setOnItemClickListener(new NavListener(this));
        recyclerView.setAdapter(adapter);
        // With no item animator, diff-driven updates are applied without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        ));
        recyclerView.addItemDecoration(new AccessControlPackageDecoration(this));
        // Load the package list off the main thread and deliver it on the main thread
        Single packagesSingle = Single.create(new NavListener(this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
        // The AutoDispose proxy disposes the subscription at ON_DESTROY, so a late result is not
        // delivered to a destroyed activity.
        SingleSubscribeProxy proxy = AppHelper.bindLifecycle(
            getLifecycle(),
            Lifecycle.Event.ON_DESTROY,
            packagesSingle
        );
        NavListener resultListener = new NavListener(this);
        IToast toast = CentralHub.getService(IToast.class);
        // Failures go to a consumer built with the toast service instead of being left unhandled.
        proxy.subscribe(resultListener, new callbacks.ToastErrorConsumer(toast, 13));
    }

    public final void confirmSelection() {
        // Walks the full list rather than a filtered view. Items that are selected but hidden by
        // the current search are still returned, in list order. An empty selection yields an empty
        // list with RESULT_OK.
        ArrayList<String> packages = new ArrayList<>();
        for (ItemBean item : this.packages) {
            if (!item.selected) {
                continue;
            }
            packages.add(item.packageName);
        }
        Intent result = new Intent();
        result.putStringArrayListExtra(PACKAGES_EXTRA_KEY, packages);
        setResult(RESULT_OK, result);
        finish();
    }


    /**
     * Matches labels by case-insensitive substring, using the default locale for lower-casing. For
     * example, the keyword "Ma" becomes "ma" and matches both "Maps" and "Gmail". An empty keyword
     * returns the packages field itself rather than a new list.
     */
    public final List<ItemBean> filterPackages(String keyword) {
        if (keyword.isEmpty()) {
            return packages;
        }
        List<ItemBean> items = new ArrayList<>();
        for (ItemBean item : packages) {
            if (!item.label.toLowerCase().contains(keyword.toLowerCase())) {
                continue;
            }
            items.add(item);
        }
        return items;
    }
}
