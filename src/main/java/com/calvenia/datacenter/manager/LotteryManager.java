/*
 * Keeps the latest lottery description in a lazily created singleton: the constructor subscribes
 * to login events on the verify bus and starts a fetch, refreshDesc sends the request, and setDesc
 * stores the answer and announces it. Overlapping fetches are neither cancelled nor merged, so the
 * last response to arrive is the one kept.
 */
package com.calvenia.datacenter.manager;

import com.calvenia.core.utils.CommonUtil;
import com.calvenia.datacenter.event.LoginEvent;
import com.calvenia.datacenter.event.LotteryInfoChangedEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.hall.activity.lottery.beans.DescBean;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.datacenter.repository.VerifyRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The lottery's description (open or not, rule): fetched on creation, on login and after a draw;
 * changes are posted as LotteryInfoChangedEvent on the VPN repository's bus. Used on the main
 * thread.
 */
public final class LotteryManager {
    /**
     * Volatile so that the double-checked locking in getInstance does not hand out a half-built
     * instance.
     */
    private static volatile LotteryManager instance;

    /** Null until fetched. */
    public DescBean desc;

    private LotteryManager() {
        VerifyRepository.getInstance().getEventBus().register(this);
        refreshDesc();
    }

    public static LotteryManager getInstance() {
        if (instance == null) {
            synchronized (LotteryManager.class) {
                if (instance == null) {
                    instance = new LotteryManager();
                }
            }
        }
        return instance;
    }

    public void refreshDesc() {
        // A failed fetch is only logged; desc keeps its previous value and no event is posted.
        new HttpBuilder("/api/hall/activity/lottery/desc").get(DescBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setDesc, throwable -> CommonUtil.logException("refresh lottery failed", throwable));
    }

    public void setDesc(DescBean desc) {
        // Posts on every call, even when the description is unchanged or null.
        this.desc = desc;
        VPNRepository.getInstance().getEventBus().post(new LotteryInfoChangedEvent(desc));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        refreshDesc();
    }
}
