/*
 * Shows a confirmation dialog for buying one plan. It displays the plan name, the price and an
 * optional struck-through original price, lets the user verify a coupon code, and works out the
 * amount to pay after the coupon discount and the account balance. applyDiscount is the single
 * place that turns a discount into the discount row, the balance row and the final price, and
 * appliedDiscount remembers the last value so a repeat call with the same amount does nothing.
 * Checking a code posts a verifyCoupon request whose outcome goes to PayConfirmHandler instances.
 * Confirming posts submitOrder through the PayFlowCallback held in payRequest, which must be set
 * beforehand or the confirm button does nothing.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.SubmitOrderBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.VerifyCouponBean;
import com.calvenia.datacenter.http.modules.base.user.account.beans.BalanceBean;
import com.calvenia.datacenter.repository.RepositoryFunction;
import com.calvenia.datacenter.repository.ShopRepository;
import com.calvenia.uikit.dialog.KeepStatusBarDialog;
import com.calvenia.uikit.util.IMEUtil;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.view.StrikeTextView;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.manager.PayFlowCallback;
import com.calvenia.vpn.manager.PayManager;
import com.jsdata.phase.app.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;
import java.util.HashMap;

import callbacks.ToastErrorConsumer;

/**
 * 支付确认弹窗
 */
public class PayConfirmDialog extends KeepStatusBarDialog implements ThrottleClickListener {

    public static final int DEFAULT_FLAG = 0;

    public interface Listener {

    }

    public final @NonNull PlansBean.PlanGoodsBean plan;
    public final boolean showCodeEntry;
    public final @NonNull BalanceBean balance;
    /**
     * -1 marks that no discount has been applied yet. This lets the applyDiscount(0) call at the
     * end of initView pass the equal-value check, so the rows get their first layout.
     */
    public double appliedDiscount = -1;

    public ConstraintLayout rootLayout;
    public TextView nameView;
    public TextView priceView;
    public StrikeTextView originPriceView;
    public ConstraintLayout codeLayout;
    public EditText codeEdit;
    public Button checkButton;
    public ConstraintLayout discountLayout;
    public TextView discountCountView;
    public ConstraintLayout balanceLayout;
    public TextView balanceCountView;
    public Space planSpace;
    public TextView finalPriceView;
    public Button confirmButton;

    /**
     * Holds the coupon check still in flight, so a new check can dispose of the previous one
     * before it starts.
     */
    public Disposable checkDisposable;
    /**
     * Supplies the pay manager, the goods to order and the activity for the confirm request; when
     * it is null, confirm does nothing.
     */
    public PayFlowCallback payRequest;

    public PayConfirmDialog(FragmentActivity activity, @NonNull PlansBean.PlanGoodsBean plan, boolean showCodeEntry,
            @NonNull BalanceBean balance) {
        super(activity);
        this.plan = plan;
        this.showCodeEntry = showCodeEntry;
        this.balance = balance;
    }

    @Override
    public final int getNaviViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_pay_confirm;
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        cancelOutsideAble(true);

        rootLayout = findViewById(R.id.cl_root);
        nameView = findViewById(R.id.tv_name);
        priceView = findViewById(R.id.tv_price);
        originPriceView = findViewById(R.id.stv_origin_price);
        codeLayout = findViewById(R.id.cl_code);
        codeEdit = findViewById(R.id.et_code);
        checkButton = findViewById(R.id.btn_check);
        discountLayout = findViewById(R.id.cl_discount);
        discountCountView = findViewById(R.id.tv_discount_count);
        balanceLayout = findViewById(R.id.cl_balance);
        balanceCountView = findViewById(R.id.tv_balance_count);
        planSpace = findViewById(R.id.sp_plan);
        finalPriceView = findViewById(R.id.tv_final_price);
        confirmButton = findViewById(R.id.btn_confirm);

        nameView.setText(plan.getName());

        priceView.setText(
                getContext().getString(R.string.app_common_money) + StringUtil.formatDecimal(2, plan.getPrice()));
        ConstraintLayout.LayoutParams priceLp = (ConstraintLayout.LayoutParams) priceView.getLayoutParams();
        // Without an original price the struck-through view is hidden and the price takes a 15dp
        // end margin; with one, the gap shrinks to 5dp so the price sits beside it.
        if (plan.getOriginal_price() == null) {
            originPriceView.setVisibility(View.GONE);
            priceLp.setMarginEnd(SizeUtils.dp2px(15));
        } else {
            originPriceView.setVisibility(View.VISIBLE);
            originPriceView.setText(getContext().getString(R.string.app_common_money) + StringUtil.formatDecimal(2,
                    plan.getOriginal_price()));
            priceLp.setMarginEnd(SizeUtils.dp2px(5));
        }
        priceView.setLayoutParams(priceLp);

        codeLayout.setVisibility(showCodeEntry ? View.VISIBLE : View.GONE);
        checkButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Draws the initial no-discount state; it runs the full path because appliedDiscount
        // starts at -1.
        applyDiscount(0);
    }

    @Override
    public final void onClick(View v) {
        // Routes the click through ThrottleClickListener's default implementation instead of
        // handling it here; the per-button logic lives in onThrottleClick.
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public final void onStart() {
        super.onStart();

        Window window = getWindow();
        if (window != null) {
            // The IME visibility listener is registered while the dialog is started and cleared
            // again in onStop, so the window does not keep it after the dialog stops.
            IMEUtil.setImeVisibilityListener(window, new PayConfirmHandler(this, 0));
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        Window window = getWindow();
        if (window != null) {
            IMEUtil.setImeVisibilityListener(window, null);
        }
    }

    @Override
    public final void onThrottleClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            String code = AppHelper.getText(codeEdit);
            if (payRequest != null) {
                // An empty entry counts as no coupon, so coupon_code is left out of the request
                // rather than sent blank.
                String couponCode = TextUtils.isEmpty(code) ? null : code;
                PayManager payManager = (PayManager) payRequest.target;
                // The product id comes from the goods in payRequest.extra, not from this dialog's
                // plan field.
                PlansBean.PlanGoodsBean goods = (PlansBean.PlanGoodsBean) payRequest.extra;
                FragmentActivity activity = (FragmentActivity) payRequest.context;
                ShopRepository repository = ShopRepository.getInstance();
                HashMap<String, Object> params = new HashMap<>();
                params.put("product_id", goods.getProduct_id());
                if (couponCode != null) {
                    params.put("coupon_code", couponCode);
                }
                HttpBuilder builder = new HttpBuilder("/api/trans/shop/submitOrder");
                builder.params = params;
                // The order response is moved to the main thread and mapped through
                // RepositoryFunction, then wrapped by LoadingSingleTransformer. Disposal is tied
                // to the activity's ON_DESTROY. Success goes to a new PayFlowCallback built with
                // this dialog, and errors go to ToastErrorConsumer.
                Single order = builder.request(SubmitOrderBean.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new RepositoryFunction(repository, 1));
                Single loading = new LoadingSingleTransformer<>().apply(order)
                        .observeOn(AndroidSchedulers.mainThread());
                AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(activity.getLifecycle(), Lifecycle.Event.ON_DESTROY))
                        .apply(loading)
                        .subscribe(new PayFlowCallback(payManager, this, activity, 2),
                                new ToastErrorConsumer(CentralHub.get(IToast.class), 13));
            }
        } else if (id == R.id.btn_check) {
            // Cancelling the earlier check stops a slow older response from overwriting the result
            // for the newer code.
            if (checkDisposable != null) {
                checkDisposable.dispose();
                checkDisposable = null;
            }
            String code = AppHelper.getText(codeEdit);
            if (TextUtils.isEmpty(code)) {
                // An empty code is sent as no coupon at confirm, so the shown prices drop any
                // earlier discount too (they were left unchanged, showing a price not charged).
                applyDiscount(0);
            } else {
                ShopRepository.getInstance();
                HashMap<String, Object> params = new HashMap<>();
                params.put("product_id", plan.getProduct_id());
                params.put("coupon_code", code);
                HttpBuilder builder = new HttpBuilder("/api/trans/shop/verifyCoupon");
                builder.params = params;
                // The verify response is handled on the main thread. CouponCheckFinallyAction runs
                // on success, error or disposal, and the subscription ends at this dialog's own
                // ON_DESTROY. Success and error both go to PayConfirmHandler, told apart by the 1
                // or 2 passed in.
                Single verify = builder.request(VerifyCouponBean.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(new CouponCheckFinallyAction(this));
                checkDisposable = AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY))
                        .apply(verify)
                        .subscribe(new PayConfirmHandler(this, 1), new PayConfirmHandler(this, 2));
            }
        }
    }

    /**
     * Recomputes the payable amount from the plan price, then the coupon discount, then the
     * account balance, in that order. The subtractions use BigDecimal values built from the
     * doubles' decimal forms, so amounts such as 0.1 subtract exactly.
     */
    public final void applyDiscount(double newDiscount) {
        // BigDecimal.valueOf(double) compares the doubles' decimal string forms here, and an
        // unchanged discount leaves every view as it was.
        if (BigDecimal.valueOf(appliedDiscount).equals(BigDecimal.valueOf(newDiscount))) {
            return;
        }
        appliedDiscount = newDiscount;

        double totalPrice;
        // A zero or negative discount hides the discount row; the spacer then takes its place only
        // when the code entry is shown.
        if (BigDecimal.valueOf(newDiscount).compareTo(BigDecimal.ZERO) <= 0) {
            discountLayout.setVisibility(View.GONE);
            planSpace.setVisibility(showCodeEntry ? View.VISIBLE : View.GONE);
            totalPrice = plan.getPrice();
        } else {
            discountLayout.setVisibility(View.VISIBLE);
            planSpace.setVisibility(View.GONE);
            // The shown discount is capped at the price and the total is floored at zero. For
            // example, a price of 30 with a discount of 40 shows -30.00 and leaves a total of 0.
            discountCountView.setText(
                    "-" + getContext().getString(R.string.app_common_money) + StringUtil.formatDecimal(2,
                            Math.min(plan.getPrice(), newDiscount)));
            totalPrice = BigDecimal.valueOf(plan.getPrice())
                    .subtract(BigDecimal.valueOf(newDiscount))
                    .max(BigDecimal.ZERO).doubleValue();
        }

        // Balance is used only when it is positive and something is still left to pay, and it is
        // capped the same way. For example, price 30, discount 10 and balance 5 give rows of
        // -10.00 and -5.00 and a final 15.00. With a balance of 50 instead, the balance row shows
        // -20.00 and the final is 0.00.
        if (balance.getBalance() <= 0d || totalPrice <= 0d) {
            balanceLayout.setVisibility(View.GONE);
        } else {
            balanceLayout.setVisibility(View.VISIBLE);
            balanceCountView.setText(
                    "-" + getContext().getString(R.string.app_common_money) + StringUtil.formatDecimal(2, Math.min(
                            balance.getBalance(), totalPrice)));
            totalPrice = BigDecimal.valueOf(totalPrice)
                    .subtract(BigDecimal.valueOf(balance.getBalance()))
                    .max(BigDecimal.ZERO).doubleValue();
        }

        // The final amount is printed without the currency prefix that the other rows carry.
        finalPriceView.setText(StringUtil.formatDecimal(2, totalPrice));
    }
}
