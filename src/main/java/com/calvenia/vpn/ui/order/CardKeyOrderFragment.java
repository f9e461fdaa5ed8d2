/*
 * Shows the list of card-key exchange records in a pull-to-refresh list. onViewCreated wires the
 * refresh layout, the adapter and the row spacing, then calls autoRefresh, which fires the refresh
 * listener. The first load therefore runs through the same CardKeyOrderCallback path as a manual
 * pull. Both callbacks receive this fragment: mode 0 handles refresh and mode 1 handles taps on a
 * record.
 */
package com.calvenia.vpn.ui.order;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LanguageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.datacenter.http.modules.base.trans.shop.card.beans.ExchangeLogsBean;
import com.calvenia.uikit.fragment.BaseFragment;
import com.jsdata.phase.app.R;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

import io.reactivex.disposables.Disposable;

public class CardKeyOrderFragment extends BaseFragment {
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public BaseQuickAdapter adapter;
    public boolean loaded;
    public Disposable disposable;


    @Override
    public final int getLayoutId() {
        return R.layout.app_fragment_order_card_key;
    }

    @Override
    public final void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        refreshLayout = rootView.findViewById(R.id.srl_refresh);
        recyclerView = rootView.findViewById(R.id.rv_order);

        refreshLayout.setRefreshHeader(new ClassicsHeader(requireContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(requireContext()));
        // Mode 0 of the callback is the refresh handler; the autoRefresh call at the end starts it
        // once the view is ready.
        refreshLayout.setOnRefreshListener(new CardKeyOrderCallback(this, 0));

        adapter = new BaseQuickAdapter<ExchangeLogsBean.LogBean, BaseViewHolder>(R.layout.app_item_order_card_key) {
            @Override
            public final void convert(@NonNull BaseViewHolder helper, ExchangeLogsBean.LogBean item) {
                helper.setText(R.id.tv_name, item.getPlan().getName());
                // create_time is read as milliseconds since the epoch, so a value of 0 prints the
                // epoch instant in the device time zone and a value in seconds would show a date
                // in early 1970; the locale follows the app language.
                helper.setText(R.id.tv_time, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.getAppContextLanguage()).format(new Date(item.getCreate_time())));
                // Only the exact status "carried" gets the carried label; any other value, null
                // included, is shown as exchanged.
                if ("carried".equals(item.getStatus())) {
                    helper.setText(R.id.tv_status, R.string.app_order_status_carried);
                } else {
                    helper.setText(R.id.tv_status, R.string.app_order_card_key_status_exchanged);
                }
            }
        };
        // Mode 1 of the same callback class handles taps on a record row.
        adapter.setOnItemClickListener(new CardKeyOrderCallback(this, 1));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 8 dp below every row, the last one included.
                outRect.bottom = ConvertUtils.dp2px(8f);
            }
        });
        // Shows the refresh header and calls its listener, so the list loads as soon as the view
        // exists.
        refreshLayout.autoRefresh();
    }
}
