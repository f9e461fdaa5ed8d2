/*
 * Lists the available payment methods in a dialog, one row per method with an icon and a name, and
 * sends row clicks to a DialogActionHandler created with this dialog. The payTypes list is fixed
 * at construction. It is handed to the adapter once, at the end of initView, after the list
 * height, row binding and spacing are set up.
 */
package com.calvenia.vpn.ui.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PayTypesV2Bean;
import com.calvenia.uikit.dialog.KeepStatusBarDialog;
import com.calvenia.uikit.util.ImageUtil;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.ViewUtils;
import com.jsdata.phase.app.R;

import java.util.List;

import callbacks.PayTypeCallback;

/**
 * 支付方式选择弹窗
 */
public class PayTypeDialog extends KeepStatusBarDialog {

    public interface Listener {

    }

    public final @NonNull List<PayTypesV2Bean.PayMethodBean> payTypes;

    public RecyclerView recyclerView;
    public BaseQuickAdapter<PayTypesV2Bean.PayMethodBean, BaseViewHolder> adapter;
    public PayTypeCallback listener;

    public PayTypeDialog(FragmentActivity activity, @NonNull List<PayTypesV2Bean.PayMethodBean> payTypes) {
        super(activity);
        this.payTypes = payTypes;
    }


    @Override
    public final int getNaviViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_pay_type;
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        cancelOutsideAble(true);

        recyclerView = findViewById(R.id.rv_content);

        // Height depends on item count. One method gets a fixed 140dp, up to six (an empty list
        // included) wrap their content, and seven or more are capped at 400dp so the list scrolls
        // inside the dialog.
        if (payTypes.size() == 1) {
            ViewUtils.setHeightDp(recyclerView, 140);
        } else if (payTypes.size() <= 6) {
            ViewUtils.setHeight(recyclerView, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            ViewUtils.setHeightDp(recyclerView, 400);
        }

        adapter = new BaseQuickAdapter<PayTypesV2Bean.PayMethodBean, BaseViewHolder>(R.layout.app_item_pay_type) {
            @Override
            public final void convert(@NonNull BaseViewHolder holder, PayTypesV2Bean.PayMethodBean item) {
                // Rows are recycled, so any pending image load and the previous drawable are
                // cleared before binding; otherwise an old icon could appear on the new row.
                String icon = item.getPay_type_icon();
                ImageUtil.getInstance().clear(getContext(), holder.getView(R.id.iv_icon));
                holder.setImageDrawable(R.id.iv_icon, null);
                // Without an icon URL, a bundled drawable is picked by pay_type. usdt, erc20 and
                // pyusd share one drawable, and any other value gets the unknown icon.
                if (TextUtils.isEmpty(icon)) {
                    switch (item.getPay_type()) {
                        case "wechat":
                            holder.setImageResource(R.id.iv_icon, R.drawable.app_pay_type_wechat);
                            break;
                        case "alipay":
                            holder.setImageResource(R.id.iv_icon, R.drawable.app_pay_type_alipay);
                            break;
                        case "union_pay":
                            holder.setImageResource(R.id.iv_icon, R.drawable.app_pay_type_union_pay);
                            break;
                        case "qq":
                            holder.setImageResource(R.id.iv_icon, R.drawable.app_pay_type_qq);
                            break;
                        case "usdt":
                        case "erc20":
                        case "pyusd":
                            holder.setImageResource(R.id.iv_icon, R.drawable.app_pay_type_usdt);
                            break;
                        default:
                            holder.setImageResource(R.id.iv_icon, R.drawable.app_pay_type_unknown);
                            break;
                    }
                } else {
                    // A non-empty icon URL is loaded through ImageUtil instead of using the
                    // bundled drawables.
                    ImageUtil.getInstance().load(getContext(), icon, holder.getView(R.id.iv_icon), 0);
                }
                holder.setText(R.id.tv_name, item.getPay_type_name());
            }

            @Override
            public final void onItemViewHolderCreated(@NonNull BaseViewHolder viewHolder, int viewType) {
                // Icon styling is applied once per created holder, not on every bind.
                ViewUtils.applyIconStyle(viewHolder.getView(R.id.iv_icon));
            }
        };
        // Item clicks go to a DialogActionHandler built with this dialog and the value 5.
        adapter.setOnItemClickListener(new DialogActionHandler(this, 5));

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                    @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every row, the first one included, gets a 15dp top gap; a view with no layout
                // position (NO_POSITION) gets no offset.
                int position = parent.getChildLayoutPosition(view);
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                outRect.set(0, SizeUtils.dp2px(15), 0, 0);
            }
        });

        adapter.setList(payTypes);
    }
}
