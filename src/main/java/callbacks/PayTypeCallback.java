package callbacks;

import androidx.fragment.app.FragmentActivity;

import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayTypesV2Bean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.SubmitOrderBean;
import com.calvenia.vpn.manager.PayManager;

/**
 * What the pay type dialog needs to pay once a method is picked: the pay manager, the activity,
 * the offered methods and the submitted order.
 */
public final class PayTypeCallback {
    public final PayManager payManager;
    public final FragmentActivity activity;
    public final PayTypesV2Bean payTypes;
    public final SubmitOrderBean order;

    public PayTypeCallback(PayManager payManager, FragmentActivity activity, PayTypesV2Bean payTypes,
                           SubmitOrderBean order) {
        this.payManager = payManager;
        this.activity = activity;
        this.payTypes = payTypes;
        this.order = order;
    }
}
