/*
 * Tracks the unread message count in a lazily created singleton: login events from the verify bus
 * trigger a fetch, logout resets the count to 0, and setUnreadNum is where the count changes and
 * is announced. Only real changes are posted, so repeated equal values stay silent.
 */
package com.calvenia.datacenter.manager;

import com.calvenia.core.utils.CommonUtil;
import com.calvenia.datacenter.event.LoginEvent;
import com.calvenia.datacenter.event.LogoutEvent;
import com.calvenia.datacenter.event.MessageUnreadNumChangedEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.message.beans.UnreadNumBean;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VerifyRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The number of unread messages: fetched on creation and on login, 0 after logout and once the
 * list was read (MessageListMapper). Changes are posted as MessageUnreadNumChangedEvent on the
 * self repository's bus. Used on the main thread.
 */
public final class MessageManager {
    private static volatile MessageManager instance;

    /**
     * Starts at 0; only setUnreadNum posts the change event, so writing this field directly
     * announces nothing.
     */
    public int unreadNum;

    private MessageManager() {
        VerifyRepository.getInstance().getEventBus().register(this);
        // Creating the instance starts a fetch, which does nothing while logged out.
        refreshUnreadNum();
    }

    public static MessageManager getInstance() {
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new MessageManager();
                }
            }
        }
        return instance;
    }

    /** Fetches the unread count (logged in only). */
    public void refreshUnreadNum() {
        // When not logged in, no request goes out and the count stays as it is.
        if (!VerifyRepository.getInstance().verified) {
            return;
        }
        new HttpBuilder("/api/user/message/unreadNum").get(UnreadNumBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> setUnreadNum(bean.getUnread_num()), throwable -> {
                    CommonUtil.logException("refresh unread messages failed", throwable);
                    // Besides logging, hands the error to checkSession; the count keeps its last
                    // value.
                    VerifyRepository.getInstance().checkSession(throwable);
                });
    }

    public void setUnreadNum(int unreadNum) {
        // Equal values return early; for example, a logout while the count is already 0 posts no
        // event.
        if (this.unreadNum == unreadNum) {
            return;
        }
        // Stored before posting, so subscribers that read unreadNum see the new value.
        this.unreadNum = unreadNum;
        SelfRepository.getInstance().getEventBus().post(new MessageUnreadNumChangedEvent(unreadNum));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        refreshUnreadNum();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        setUnreadNum(0);
    }
}
