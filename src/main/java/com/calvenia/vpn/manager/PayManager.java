/*
 * The purchase flow of a plan: buy fetches the balance and opens PayConfirmDialog (its confirm
 * submits the order, PayFlowCallback type 2); pay asks the server to pay an invoice with the chosen
 * method (none when nothing is due at a gateway) and hands the answer to PayFlowCallback type 0,
 * which opens the payment and, for a browser payment, queues the pay-finish dialog
 * (finishDialogBuilder).
 */
package com.calvenia.vpn.manager;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.event.PaySuccessEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayOrderBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayTypesV2Bean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;
import com.calvenia.datacenter.http.modules.base.user.account.beans.BalanceBean;
import com.calvenia.datacenter.manager.AccountManager;
import com.calvenia.datacenter.repository.ShopRepository;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.vpn.ui.dialog.PayConfirmDialog;

import callbacks.ToastErrorConsumer;

import io.reactivex.Single;

import java.util.HashMap;

public final class PayManager {
    private static volatile PayManager instance;

    /** Builds the dialog asked after a browser payment. */
    public final PayFinishDialogCallback finishDialogBuilder = new PayFinishDialogCallback(this);

    private PayManager() {
    }

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /** Starts buying the plan: fetches the balance, then shows the confirm dialog. */
    public void buy(FragmentActivity activity, PlansBean.PlanGoodsBean goods) {
        Single<BalanceBean> balance = new LoadingSingleTransformer<BalanceBean>()
                .apply(AppHelper.schedule(new HttpBuilder("/api/user/account/balance").request(BalanceBean.class)));
        AppHelper.bindLifecycle(activity.getLifecycle(), Lifecycle.Event.ON_DESTROY, balance)
                .subscribe(bean -> {
                    PayConfirmDialog dialog = new PayConfirmDialog(activity, goods, true, bean);
                    dialog.payRequest = new PayFlowCallback(this, goods, activity, 1);
                    dialog.show();
                }, new ToastErrorConsumer(CentralHub.get(IToast.class), 13));
    }

    /**
     * Pays the invoice with the method (null when nothing is left for a gateway) and opens the
     * payment the answer asks for.
     */
    public void pay(FragmentActivity activity, PayTypesV2Bean.PayMethodBean method, String invoiceId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("invoice_id", invoiceId);
        if (method != null) {
            params.put("pay_type", method.getPay_type());
        }
        HttpBuilder builder = new HttpBuilder("/api/trans/shop/pay");
        builder.params = params;
        Single<PayOrderBean> order = new LoadingSingleTransformer<PayOrderBean>()
                .apply(AppHelper.schedule(builder.request(PayOrderBean.class)))
                .doOnSuccess(bean -> {
                    // Paid already (balance or coupon): the shop reloads and the account shows
                    // what was bought.
                    if (!bean.isNeed_out_pay()) {
                        ShopRepository.getInstance().getEventBus().post(new PaySuccessEvent());
                        AccountManager.getInstance().refresh();
                    }
                });
        AppHelper.bindLifecycle(activity.getLifecycle(), Lifecycle.Event.ON_DESTROY, order)
                .subscribe(new PayFlowCallback(this, method, activity, 0),
                        new ToastErrorConsumer(CentralHub.get(IToast.class), 13));
    }
}
