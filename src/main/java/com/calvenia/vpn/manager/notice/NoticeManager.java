/*
 * Holds the notices of /api/hall/notices. The notice bar (NoticePlayer) shows them and
 * NoticeDialogManager pops up those marked popup; both listen here. Fetched when the main screen
 * opens.
 */
package com.calvenia.vpn.manager.notice;

import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NoticeManager {
    public static NoticeManager instance;

    /** The notices last fetched, newest list first as the server sends them. */
    public List<NoticesBean.NoticeBean> notices = new ArrayList<>();

    public final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private Disposable disposable;

    public NoticeManager() {
    }

    public static NoticeManager getInstance() {
        if (instance == null) {
            instance = new NoticeManager();
        }
        return instance;
    }

    /** Fetches the notices; a fetch still running is dropped. */
    public void refresh() {
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = new HttpBuilder("/api/hall/notices").request(NoticesBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    notices = bean.getNotices() == null ? new ArrayList<>() : bean.getNotices();
                    for (Listener listener : listeners) {
                        listener.onNoticesChanged(notices);
                    }
                }, Functions.emptyConsumer());
    }

    public interface Listener {
        void onNoticesChanged(List<NoticesBean.NoticeBean> notices);
    }
}
