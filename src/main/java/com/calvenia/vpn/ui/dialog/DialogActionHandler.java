/*
 * Routes list clicks and success callbacks from several dialogs to the action each one needs. Each
 * instance holds one dialog and an actionType that picks both the cast applied to that dialog and
 * the branch that runs. Item clicks change the access control mode, the VPN proxy mode or the
 * server label filter, or start a payment. As a Consumer, the handler shows a success toast and
 * closes the bind or exchange dialog. The access control branch writes the mode to the service
 * store, reloads a running core, and ties that subscription to the settings activity's lifecycle.
 */
package com.calvenia.vpn.ui.dialog;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;

import callbacks.PayTypeCallback;
import callbacks.ToastErrorConsumer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayTypesV2Bean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.SubmitOrderBean;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.uikit.activity.ViewModelActivity;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.ThrottleOnItemClickListener;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.manager.PayManager;
import com.calvenia.vpn.manager.clash.ClashResultMapper;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.calvenia.vpn.manager.clash.ClashSettingManager;
import com.calvenia.vpn.manager.clash.ClashStateManager;
import com.calvenia.vpn.ui.SettingActionHandler;
import com.calvenia.vpn.ui.SettingActivity;
import com.calvenia.vpn.ui.serverlist.ServerListListener;
import com.calvenia.vpn.ui.serverlist.ServerListViewModel;
import com.github.kr328.clash.service.model.AccessControlMode;
import com.github.kr328.clash.service.store.ServiceStore;
import com.jsdata.phase.app.R;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleFlatMap;

/**
 * Implements both a throttled item-click listener and an Rx Consumer, so one object can serve as
 * an adapter's click listener or as a subscription's success callback.
 */
public final class DialogActionHandler implements ThrottleOnItemClickListener, Consumer {

    /**
     * Click codes are 0 (access control), 1 (proxy mode) and 2 (server label), and any other value
     * takes the pay-type branch. Accept code 3 is bind, and any other value takes the exchange
     * branch. The dialog passed in must be of the type that the chosen branch casts to.
     */
    public final int actionType;
    public final BaseDialog dialog;

    public DialogActionHandler(BaseDialog dialog, int actionType) {
        this.actionType = actionType;
        this.dialog = dialog;
    }

    @Override
    public void onThrottleItemClick(int position) {
        switch (actionType) {
            case 0:
                {
                    AccessControlModeDialog modeDialog = (AccessControlModeDialog) dialog;
                    SettingActionHandler listener = modeDialog.listener;
                    if (listener != null) {
                        // The position indexes the adapter's own data, so the mode is whatever
                        // that row was built with.
                        AccessControlMode mode = ((AccessControlModeDialog.ItemBean) modeDialog.adapter.getData().get(position)).mode;
                        SettingActivity activity = listener.activity;
                        // The dialog is closed before any store or reload work, so a failure later
                        // on shows only as a toast.
                        modeDialog.dismiss();
                        activity.updateAccessControlModeText(mode);
                        // Creates the shared settings manager on first use so that its
                        // serviceStore can be read.
                        if (ClashSettingManager.instance == null) {
                            ClashSettingManager.instance = new ClashSettingManager();
                        }
                        ServiceStore store = ClashSettingManager.instance.serviceStore;
                        Single single;
                        // Picking a mode equal to the stored one writes nothing and succeeds at once.
                        if (store.getAccessControlMode() == mode) {
                            single = Single.just(Boolean.TRUE);
                        } else {
                            // store the new mode in the service preferences
                            // The store writes to its preferences; the in-memory value changes
                            // immediately, so a reload started below already sees the new mode.
                            store.setAccessControlMode(mode);
                            // a running core has to reload to pick up the new mode
                            if (!ClashStateManager.getInstance().running) {
                                single = Single.just(Boolean.TRUE);
                            } else {
                                // The reload result arrives on the main thread and is flat-mapped
                                // through ClashResultMapper with code 5. The mapper's output
                                // decides whether the subscriber sees success or an error.
                                Single reloaded = ClashStateManager.getInstance().reload().observeOn(AndroidSchedulers.mainThread());
                                ClashResultMapper mapper = new ClashResultMapper(5);
                                single = new SingleFlatMap<>(reloaded, mapper);
                            }
                        }
                        Single observed = AppHelper.schedule(single).observeOn(AndroidSchedulers.mainThread());
                        Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
                        // The subscription ends when the activity reaches ON_DESTROY, and errors
                        // surface as a toast.
                        SingleSubscribeProxy proxy = AppHelper.bindLifecycle(activity.getLifecycle(), event, observed);
                        IToast toast = CentralHub.get(IToast.class);
                        ToastErrorConsumer onError = new ToastErrorConsumer(toast, 13);
                        // Success values are dropped. Only failures reach the user, through the
                        // toast consumer built with code 13.
                        proxy.subscribe(Functions.emptyConsumer(), onError);
                    }
                    return;
                }
            case 1:
                {
                    ProxyModeDialog proxyDialog = (ProxyModeDialog) dialog;
                    if (proxyDialog.listener != null) {
                        // The clicked row's id is compared with the stored vpnMode2. If they are
                        // equal, nothing is saved and the listener is not called. For example,
                        // stored "a" and clicked "a" gives no change.
                        String mode = proxyDialog.adapter.getData().get(position).id;
                        proxyDialog.dismiss();
                        VPNRepository.getInstance();
                        AppProxy proxy = AppProxy.getInstance();
                        AppInfo info = proxy.appInfo;
                        if (!mode.equals(info.getVpnMode2())) {
                            info.setVpnMode2(mode);
                            // appInfo is updated and save() runs before onVpnModeChanged is
                            // called.
                            proxy.save();
                            AppProxy.Listener proxyListener = proxy.listener;
                            if (proxyListener != null) {
                                proxyListener.onVpnModeChanged(mode);
                            }
                        }
                    }
                    return;
                }
            case 2:
                {
                    ServerListLabelDialog labelDialog = (ServerListLabelDialog) dialog;
                    // Unlike the other branches, this one closes the dialog even when no listener
                    // is set.
                    labelDialog.dismiss();
                    ServerListListener listener = labelDialog.listener;
                    if (listener != null) {
                        ClashServerManager.AppServersBean.LabelBean label = labelDialog.adapter.getData().get(position).label;
                        ViewModelActivity activity = listener.owner;
                        ServerListViewModel model = (ServerListViewModel) activity.mViewModel;
                        MutableLiveData data = model.labelData;
                        // only reload when another label was picked
                        if (data.getValue() == null || !((ClashServerManager.AppServersBean.LabelBean) data.getValue()).key.equals(label.key)) {
                            data.setValue(label);
                            // The new label is stored in labelData before loadServers(false) is
                            // called.
                            model.loadServers(false);
                        }
                    }
                    return;
                }
            default:
                {
                    PayTypeDialog payDialog = (PayTypeDialog) dialog;
                    PayTypeCallback callback = payDialog.listener;
                    if (callback != null) {
                        PayManager payManager = callback.payManager;
                        FragmentActivity activity = callback.activity;
                        PayTypesV2Bean payTypes = callback.payTypes;
                        SubmitOrderBean order = callback.order;
                        payDialog.dismiss();
                        // The position indexes getPay_methods() directly, so the dialog's rows
                        // must follow the order of that list. The order's invoice id goes with the
                        // chosen method.
                        payManager.pay(activity, payTypes.getPay_methods().get(position), order.getInvoice_id());
                    }
                    return;
                }
        }
    }

    @Override
    public void accept(Object o) {
        switch (actionType) {
            case 3:
                {
                    AppCompatDialog bindDialog = (BindDialog) dialog;
                    CentralHub.get(IToast.class).show(R.string.app_bind_success);
                    bindDialog.dismiss();
                    return;
                }
            default:
                {
                    AppCompatDialog exchangeDialog = (ExchangeDialog) dialog;
                    CentralHub.get(IToast.class).show(R.string.app_exchange_dialog_exchange_success);
                    exchangeDialog.dismiss();
                    return;
                }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Forwards to the interface's default implementation.
        ThrottleOnItemClickListener.super.onItemClick(adapter, view, position);
    }

}
