/*
 * Pops up the notices marked popup, each once: when the main screen is created the notices are
 * fetched (NoticeManager), and each popup notice not shown before is queued as a NoticeDialog
 * (MultiActionCallback type 3). The ids shown are kept in MMKV "app".
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesBean;
import com.calvenia.vpn.manager.notice.NoticeManager;
import com.calvenia.vpn.ui.main.MainActivity;
import com.tencent.mmkv.MMKV;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class NoticeDialogManager implements Application.ActivityLifecycleCallbacks, NoticeManager.Listener {
    private static final String SHOWN_KEY = "shown_notice_ids";

    public static NoticeDialogManager instance;

    public NoticeDialogManager() {
        NoticeManager.getInstance().listeners.add(this);
    }

    @Override
    public void onNoticesChanged(List<NoticesBean.NoticeBean> notices) {
        MMKV store = MMKV.mmkvWithID("app");
        // Works on a fresh set of the stored ids (empty when none are stored yet), which is
        // written back whole.
        Set<String> shown = new HashSet<>(store.decodeStringSet(SHOWN_KEY, new HashSet<>()));
        boolean changed = false;
        for (NoticesBean.NoticeBean notice : notices) {
            // Ids are kept as strings in the string set, e.g. id 42 is stored as "42".
            String id = String.valueOf(notice.getId());
            // isPopup is tested first, so a non-popup notice is never marked. add returns false
            // for an id already stored or already seen earlier in this list, so each popup notice
            // is queued at most once.
            if (notice.isPopup() && shown.add(id)) {
                DialogManager.getInstance().enqueue(new MultiActionCallback(notice, 3));
                // The id is marked when the dialog is queued, not when it is shown.
                changed = true;
            }
        }
        // The store is written only when at least one new notice was queued.
        if (changed) {
            store.encode(SHOWN_KEY, shown);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Fetches on every creation of the main screen, including a recreated one; the stored ids
        // keep notices from popping up again.
        if (activity instanceof MainActivity) {
            NoticeManager.getInstance().refresh();
        }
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
    }
}
