/*
 * Shows the shop screen: a pager of plan pages, a tab row that switches them and an order link.
 * initView wires the views, then reads the cached config's shop flags and passes a mode to
 * setShopType. setShopType stores the mode, sets the visibility and top margin of the tab row and
 * pager, and refreshes the adapter so the pages follow the new mode. Swiping is off, so pages
 * change only through the tab clicks handled in onThrottleClick, which also opens the order
 * screen.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.order.OrderActivity;
import com.jsdata.phase.app.R;

public class ShopActivity extends BaseActivity implements ThrottleClickListener {

    /**
     * Current shop mode, 0 to 3 as listed on setShopType. It starts at 1, so a first
     * setShopType(1) returns at once and the views keep the visibility given by the layout.
     */
    public int shopType = 1;

    public TextView orderText;

    public ConstraintLayout tabLayout;

    public FrameLayout timeTab;

    public TextView timeTitle;

    public TextView timeSubTitle;

    public FrameLayout trafficTab;

    public TextView trafficTitle;

    public TextView trafficSubTitle;

    public ViewPager2 viewPager;

    public FragmentStateAdapter pagerAdapter;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_shop;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final int getNaviViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        orderText = findViewById(R.id.tv_order);
        tabLayout = findViewById(R.id.cl_tab);
        timeTab = findViewById(R.id.fl_time);
        trafficTab = findViewById(R.id.fl_traffic);
        timeTitle = findViewById(R.id.tv_time_title);
        timeSubTitle = findViewById(R.id.tv_time_sub_title);
        trafficTitle = findViewById(R.id.tv_traffic_title);
        trafficSubTitle = findViewById(R.id.tv_traffic_sub_title);
        viewPager = findViewById(R.id.vp_content);
        // Created before the mode is applied below, because setShopType calls notifyDataSetChanged
        // on it.
        pagerAdapter = new ShopPagerAdapter(this, this);

        // With swiping disabled, only the tab clicks in onThrottleClick move between pages.
        viewPager.setUserInputEnabled(false);
        viewPager.setAdapter(pagerAdapter);
        viewPager.registerOnPageChangeCallback(new ShopPageChangeCallback(this));

        orderText.setOnClickListener(this);
        timeTab.setOnClickListener(this);
        trafficTab.setOnClickListener(this);

        // 初始化套餐列表
        CommonRepository.getInstance();
        // Reads the config already held by ApiConfigProxy; nothing is requested here. A null
        // config hides the whole shop through mode 0.
        ConfigBean bean = ApiConfigProxy.getInstance().config;
        if (bean == null) {
            setShopType(0);
        } else {
            ConfigBean.ShopBean shopBean = bean.getShop();
            // Flags map to modes as: both off gives 0, both on gives 1, only time gives 2, only
            // traffic gives 3. For example, time on and traffic off selects 2.
            if (!shopBean.isTime() && !shopBean.isTraffic()) {
                setShopType(0);
            } else if (shopBean.isTime() && shopBean.isTraffic()){
                setShopType(1);
            } else if (shopBean.isTime()) {
                setShopType(2);
            } else {
                setShopType(3);
            }
        }
    }

    /**
     * 设置套餐类型<br/>
     * <ul>
     *     <li>0：全部禁用</li>
     *     <li>1：全部启用</li>
     *     <li>2：时间启用</li>
     *     <li>3：流量启用</li>
     * </ul>
     *
     * @param shopType 套餐类型
     */
    public final void setShopType(int shopType) {
        // Setting the same mode again does nothing, so the adapter is not refreshed twice.
        if (this.shopType == shopType) {
            return;
        }
        this.shopType = shopType;

        switch (this.shopType) {
            case 1 -> {
                tabLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                // With both tabs shown, the pager sits under the tab row with margin 11.
                // Single-plan modes hide the row and use 12.
                ViewUtils.setMarginTop(viewPager, 11);
            }
            case 0 -> {
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
            }
            case 2, 3 -> {
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                ViewUtils.setMarginTop(viewPager, 12);
            }
            // An unknown value is reported, but it stays stored and the adapter is still refreshed
            // below.
            default -> CommonUtil.reportError("Wrong shop type: " + shopType);
        }

        // Runs for every changed mode, including 0 where the pager is hidden.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onThrottleClick(View v) {
        int id = v.getId();

        if (id == R.id.tv_order) {
            RouterImpl impl = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), OrderActivity.class);
            // Opens the order screen through RouterImpl from whichever activity is on top.
            impl.navigate(ActivityUtils.getTopActivity(), intent, null);
        } else if (id == R.id.fl_time) {
            // Page 0 is the time tab and page 1 the traffic tab; false skips the scroll animation.
            viewPager.setCurrentItem(0, false);
        } else if (id == R.id.fl_traffic) {
            viewPager.setCurrentItem(1, false);
        }
    }
}
