/*
 * Moves the order-and-pay flow on after each asynchronous step; type selects the step, and target,
 * context and extra hold what that step needs. Type 0 handles a PayOrderBean: it shows success
 * when no outside payment is needed, otherwise it opens a browser URL or an in-app pay page, and
 * for the browser path it queues the pay-finish dialog. Type 2 handles a submitted order: a free
 * order is paid at once, while a priced order fetches payment methods for its amount and passes
 * them to SubmitOrderConsumer. Any other type completes a SingleEmitter with a fixed string and
 * then disposes a CompositeDisposable.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayOrderBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayTypesV2Bean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.SubmitOrderBean;
import com.calvenia.datacenter.repository.ShopRepository;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.dialog.PayConfirmDialog;
import com.jsdata.phase.app.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import callbacks.SubmitOrderConsumer;
import callbacks.ToastErrorConsumer;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;

public final class PayFlowCallback implements Consumer, PayConfirmDialog.Listener {
    public final int type;

    public final Object target;

    public final Object context;

    public final Object extra;

    /**
     * Typed constructor for the PayManager steps; its parameter order differs from the general
     * constructor, so arguments must follow each signature.
     */
    public PayFlowCallback(PayManager target, Object extra, FragmentActivity context, int type) {
        this.type = type;
        this.target = target;
        this.context = context;
        this.extra = extra;
    }

    public PayFlowCallback(int type, Object target, Object context, Object extra) {
        this.type = type;
        this.target = target;
        this.context = context;
        this.extra = extra;
    }

    @Override
    public void accept(Object o) throws Exception {
        switch (type) {
            case 0: {
                PayManager manager = (PayManager) target;
                FragmentActivity activity = (FragmentActivity) context;
                PayTypesV2Bean.PayMethodBean method = (PayTypesV2Bean.PayMethodBean) extra;
                PayOrderBean bean = (PayOrderBean) o;
                // When no outside payment is needed, success is shown directly and nothing is
                // opened.
                if (!bean.isNeed_out_pay()) {
                    IToast toast = CentralHub.getService(IToast.class);
                    toast.showSuccess(R.string.app_common_pay_success);
                } else {
                    // open_pay_type picks the outside channel. Value 2 opens pay_session as a URL,
                    // 4 and 5 open an in-app pay page with pay_session as the third or fourth
                    // argument, and any other value shows a failure toast.
                    switch (bean.getOpen_pay_type()) {
                        case 2: {
                            RouterImpl router = RouterImpl.getInstance();
                            router.openUrl(bean.getPay_session());

                            // The finish dialog is queued at the same moment the browser opens.
                            // The current activity class and this task go into PayPageWatcher, which
                            // is then registered as an application lifecycle callback.
                            DialogManager.DialogTask finalTask = DialogManager.getInstance().enqueue(manager.finishDialogBuilder);

                            Class<? extends Activity> clazz = activity.getClass();
                            PayPageWatcher callback = new PayPageWatcher(clazz, finalTask);
                            Application application = activity.getApplication();
                            PayPageWatcherRemover listener = new PayPageWatcherRemover(application, callback);
                            ((DialogManager.DialogTaskImpl) finalTask).listeners.add(listener);
                            application.registerActivityLifecycleCallbacks(callback);
                            break;
                        }

                        case 4: {
                            // The chosen method supplies the page's type and title; a null method
                            // shows a plain error message instead.
                            if (method != null) {
                                RouterImpl router = RouterImpl.getInstance();
                                router.openPayPage(method.getPay_type(), method.getPay_type_title(), bean.getPay_session(), null);
                            } else {
                                IToast toast = CentralHub.getService(IToast.class);
                                toast.showMessage("Unexpected error pay_method null");
                            }
                            break;
                        }

                        case 5: {
                            if (method != null) {
                                RouterImpl router = RouterImpl.getInstance();
                                router.openPayPage(method.getPay_type(), method.getPay_type_title(), null, bean.getPay_session());
                            } else {
                                IToast toast = CentralHub.getService(IToast.class);
                                toast.showMessage("Unexpected error pay_method null");
                            }
                            break;
                        }

                        default: {
                            IToast toast = CentralHub.getService(IToast.class);
                            toast.showFailure(R.string.app_shop_wrong_open_pay_type);
                            break;
                        }
                    }
                }
                break;
            }

            case 2: {
                PayManager manager = (PayManager) target;
                PayConfirmDialog dialog = (PayConfirmDialog) extra;
                FragmentActivity activity = (FragmentActivity) context;
                SubmitOrderBean response = (SubmitOrderBean) o;
                // A gateway price of zero or less means nothing is due at a gateway, so the
                // confirm dialog closes and the invoice is paid at once with a null method. For
                // example, 0.0 takes this path and 9.99 fetches methods.
                if (response.getGateway_pay_price() <= 0.0) {
                    dialog.dismiss();
                    manager.pay(activity, null, response.getInvoice_id());
                } else {
                    ShopRepository.getInstance();
                    double price = response.getGateway_pay_price();
                    HashMap map = new HashMap<>();
                    // The gateway price is sent as the amount parameter of the payment-methods
                    // request.
                    map.put("amount", price);
                    HttpBuilder builder = new HttpBuilder("/api/trans/shop/payTypesV2");
                    builder.params = map;
                    // Results come back on the main thread because the follow-up works with the
                    // dialog and the activity. AutoDispose drops the subscription at ON_DESTROY,
                    // so nothing runs against a destroyed activity.
                    Single source = AppHelper.schedule(builder.request(PayTypesV2Bean.class)).observeOn(AndroidSchedulers.mainThread());
                    SingleSubscribeProxy proxy = (SingleSubscribeProxy) AutoDispose.autoDisposable(
                            AndroidLifecycleScopeProvider.from(activity.getLifecycle(), Lifecycle.Event.ON_DESTROY)).apply(source);
                    SubmitOrderConsumer methodsConsumer = new SubmitOrderConsumer(manager, dialog, activity, response, 2);
                    IToast toast = CentralHub.getService(IToast.class);
                    // Request errors go to ToastErrorConsumer with type 13.
                    proxy.subscribe(methodsConsumer, new ToastErrorConsumer(toast, 13));
                }
                break;
            }

            default: {
                // In this branch target, context and extra carry an emitter, the string to emit
                // and a CompositeDisposable; the incoming Optional is not inspected.
                SingleEmitter emitter = (SingleEmitter) target;
                String output = (String) context;
                CompositeDisposable shared = (CompositeDisposable) extra;
                emitter.onSuccess(output);
                // Called only after onSuccess, so the emitter has already completed.
                shared.dispose();
                break;
            }
        }
    }
}
