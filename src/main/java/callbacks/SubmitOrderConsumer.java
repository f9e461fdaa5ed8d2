package callbacks;

import androidx.fragment.app.FragmentActivity;

import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayTypesV2Bean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.SubmitOrderBean;
import com.calvenia.vpn.manager.PayManager;
import com.calvenia.vpn.ui.dialog.PayConfirmDialog;
import com.calvenia.vpn.ui.dialog.PayTypeDialog;

import io.reactivex.functions.Consumer;

/**
 * Receives the payment methods for a submitted order: the confirm dialog closes and the pay type
 * dialog opens with those methods; the picked method is paid through the pay manager.
 */
public final class SubmitOrderConsumer implements Consumer<PayTypesV2Bean> {
    public final PayManager payManager;
    public final PayConfirmDialog dialog;
    public final FragmentActivity activity;
    public final SubmitOrderBean order;
    public final int type;

    public SubmitOrderConsumer(PayManager payManager, PayConfirmDialog dialog, FragmentActivity activity,
                               SubmitOrderBean order, int type) {
        this.payManager = payManager;
        this.dialog = dialog;
        this.activity = activity;
        this.order = order;
        this.type = type;
    }

    @Override
    public void accept(PayTypesV2Bean payTypes) {
        dialog.dismiss();
        PayTypeDialog payTypeDialog = new PayTypeDialog(activity, payTypes.getPay_methods());
        payTypeDialog.listener = new PayTypeCallback(payManager, activity, payTypes, order);
        payTypeDialog.show();
    }
}
