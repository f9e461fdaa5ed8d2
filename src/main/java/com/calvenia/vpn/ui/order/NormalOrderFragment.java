/*
 * Lists the user's shop orders with pull-to-refresh and offers cancellation for unpaid ones.
 * onViewCreated builds the adapter and listeners and calls autoRefresh; its refresh listener calls
 * loadOrders. loadOrders fetches the orders, hands them to a NormalOrderCallback and keeps the
 * subscription in disposable so that a new load can drop the previous one. Each row is styled by
 * invoice status, which sets its label, colour, height and whether the cancel button shows.
 */
package com.calvenia.vpn.ui.order;

import callbacks.ToastErrorConsumer;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LanguageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.OrdersBean;
import com.calvenia.datacenter.repository.ShopRepository;
import com.calvenia.uikit.fragment.BaseFragment;
import com.calvenia.uikit.util.ViewUtils;
import com.jsdata.phase.app.R;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.text.SimpleDateFormat;
import java.util.Date;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.single.SingleDoFinally;

public class NormalOrderFragment extends BaseFragment {
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    /**
     * Holds OrdersBean.OrderBean rows; NormalOrderCallback reads entries by position and replaces
     * the list.
     */
    public BaseQuickAdapter adapter;
    /**
     * Set by NormalOrderCallback after the first successful load, so the empty view is attached
     * once.
     */
    public boolean loaded;
    /**
     * The in-flight orders request, kept so that loadOrders can dispose it before starting
     * another.
     */
    public Disposable disposable;

    @Override
    public final int getLayoutId() {
        return R.layout.app_fragment_order_normal;
    }

    @Override
    public final void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        refreshLayout = rootView.findViewById(R.id.srl_refresh);
        recyclerView = rootView.findViewById(R.id.rv_order);

        refreshLayout.setRefreshHeader(new ClassicsHeader(requireContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(requireContext()));
        // The refresh listener calls loadOrders, both on manual pulls and for the autoRefresh at
        // the end.
        refreshLayout.setOnRefreshListener(new NormalOrderCallback(this));

        adapter = new BaseQuickAdapter<OrdersBean.OrderBean, BaseViewHolder>(R.layout.app_item_order) {
            @Override
            public final void convert(@NonNull BaseViewHolder helper, OrdersBean.OrderBean item) {
                helper.setText(R.id.tv_name, item.getPlan().getName());
                helper.setText(R.id.tv_time, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.getAppContextLanguage()).format(new Date(item.getCreate_time())));
                // The price is formatted by StringUtil.formatNumber with 2 and prefixed by the
                // app_common_money string.
                helper.setText(R.id.tv_price, getString(R.string.app_common_money) + StringUtil.formatNumber(2, item.getPrice()));
                // A switch on a String calls hashCode, so a null invoice status throws
                // NullPointerException here.
                switch (item.getInvoice_status()) {
                    case "unpaid":
                        helper.setText(R.id.tv_status, R.string.app_order_status_unpaid);
                        helper.setTextColorRes(R.id.tv_status, R.color.app_order_status_unpaid);
                        // Unpaid rows are 130 dp tall, while the other known statuses use 96 dp.
                        ViewUtils.setHeightDp(helper.getView(R.id.cl_root), 130.0f);
                        // The cancel button is hidden for the eight listed shop values and stays
                        // visible for any other shop, null included; for example, an unpaid
                        // "google_traffic_svip" order hides it, and an unpaid order from any other
                        // shop shows it.
                        String shop = item.getShop();
                        // store-billed orders cannot be cancelled here
                        helper.setGone(R.id.btn_cancel,
                                "google_time".equals(shop) || "google_traffic".equals(shop)
                                || "google_time_svip".equals(shop) || "google_traffic_svip".equals(shop)
                                || "apple_time".equals(shop) || "apple_traffic".equals(shop)
                                || "apple_time_svip".equals(shop) || "apple_traffic_svip".equals(shop));
                        break;
                    // The three paid variants share one style, and within them the status
                    // "carried" picks the carried label.
                    case "paid_admin":
                    case "paid_balance":
                    case "paid_gateway":
                        if ("carried".equals(item.getStatus())) {
                            helper.setText(R.id.tv_status, R.string.app_order_status_carried);
                        } else {
                            helper.setText(R.id.tv_status, R.string.app_order_status_paid);
                        }
                        helper.setTextColorRes(R.id.tv_status, R.color.app_order_status_paid);
                        ViewUtils.setHeightDp(helper.getView(R.id.cl_root), 96.0f);
                        // Paid rows never offer cancel.
                        helper.setGone(R.id.btn_cancel, true);
                        break;
                    case "cancelled":
                        helper.setText(R.id.tv_status, R.string.app_order_status_canceled);
                        helper.setTextColorRes(R.id.tv_status, R.color.app_order_status_canceled);
                        ViewUtils.setHeightDp(helper.getView(R.id.cl_root), 96.0f);
                        helper.setGone(R.id.btn_cancel, true);
                        break;
                    default:
                        // Unknown statuses are only logged; views are not reset here, so the
                        // recycled row keeps whatever text, colour, height and button state it
                        // last had.
                        CommonUtil.log("Wrong order invoice status: " + item.getInvoice_status());
                        break;
                }
            }
        };
        // Registering btn_cancel is what routes its taps to the child-click listener.
        adapter.addChildClickViewIds(R.id.btn_cancel);
        // Each listener gets its own callback, which is equivalent to sharing one because the
        // callback keeps only the fragment reference.
        adapter.setOnItemClickListener(new NormalOrderCallback(this));
        adapter.setOnItemChildClickListener(new NormalOrderCallback(this));

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = ConvertUtils.dp2px(8f);
            }
        });

        // Starts the first load through the refresh listener.
        refreshLayout.autoRefresh();
    }

    public final void loadOrders() {
        // Dropping the previous subscription means only the latest request reaches the list; for
        // example, after two quick pulls only the second response is applied.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        ShopRepository.getInstance();
        Single orders = new HttpBuilder("/api/trans/shop/orders").request(OrdersBean.class).observeOn(AndroidSchedulers.mainThread());
        // ActivityListener mode 1 runs when the request ends, whether by success, by error or by
        // disposal.
        SingleDoFinally doFinally = new SingleDoFinally<>(orders, new ActivityListener(this, 1));
        // AutoDispose disposes the subscription when this fragment reaches ON_DESTROY.
        SingleSubscribeProxy proxy = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)).apply(doFinally);
        // Success goes to NormalOrderCallback.accept and failure to a toast consumer with code 13;
        // the returned Disposable is stored for the next loadOrders call.
        disposable = proxy.subscribe(new NormalOrderCallback(this), new ToastErrorConsumer(CentralHub.get(IToast.class), 13));
    }
}
