package com.calvenia.vpn.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.calvenia.vpn.ui.common.CommonNavView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;

/**
 * Serves the app picker of the access control in four roles: the title bar's back confirms the
 * selection; a row tap toggles that app; as a SingleOnSubscribe it lists the installed apps (label,
 * icon, and selected when the package is in the stored access-control set); as a Consumer it takes
 * that list and shows it filtered by the current search text.
 */
final class NavListener implements CommonNavView.Listener, OnItemClickListener, SingleOnSubscribe, Consumer {
    public final AccessControlPackageActivity activity;

    NavListener(AccessControlPackageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBack() {
        activity.confirmSelection();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        AccessControlPackageActivity.ItemBean item = (AccessControlPackageActivity.ItemBean) adapter.getData().get(position);
        item.selected = !item.selected;
        adapter.notifyItemChanged(position);
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        PackageManager pm = activity.getPackageManager();
        Set<String> selected = activity.serviceStore.getAccessControlPackages();
        List<AccessControlPackageActivity.ItemBean> items = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // The app itself is never routed around its own tunnel.
            if (info.packageName.equals(activity.getPackageName())) {
                continue;
            }
            items.add(new AccessControlPackageActivity.ItemBean(info.packageName,
                    String.valueOf(info.loadLabel(pm)), info.loadIcon(pm), selected.contains(info.packageName)));
        }
        emitter.onSuccess(items);
    }

    @Override
    public void accept(Object o) {
        activity.packages = (List<AccessControlPackageActivity.ItemBean>) o;
        activity.adapter.setList(activity.filterPackages(activity.searchView.getText().toString()));
    }
}
