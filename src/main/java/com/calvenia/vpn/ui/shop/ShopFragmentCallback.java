/*
 * Holds its fragment and serves as two callbacks. On a row tap it takes the plan at that position
 * in the adapter's data and passes the hosting activity and the plan's goods to PayManager.buy. As
 * an Rx consumer, it puts each plan list it receives into the fragment's adapter, replacing the
 * rows shown.
 */
package com.calvenia.vpn.ui.shop;

import android.view.View;

import com.calvenia.datacenter.repository.beans.PlansActivityBean;
import com.calvenia.vpn.manager.PayManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * The shop list's row click (starts buying that plan) and the receiver of the loaded plans (they
 * replace the list).
 */
final class ShopFragmentCallback implements OnItemClickListener, Consumer<List<PlansActivityBean.PlanGoodsActivityBean>> {
    public final ShopFragment fragment;

    ShopFragmentCallback(ShopFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The cast expects the adapter to hold only plan items; requireActivity throws if the
        // fragment is not attached.
        PlansActivityBean.PlanGoodsActivityBean item = (PlansActivityBean.PlanGoodsActivityBean) adapter.getData().get(position);
        PayManager.getInstance().buy(fragment.requireActivity(), item.goods);
    }

    @Override
    public void accept(List<PlansActivityBean.PlanGoodsActivityBean> plans) {
        fragment.getAdapter().setList(plans);
    }
}
