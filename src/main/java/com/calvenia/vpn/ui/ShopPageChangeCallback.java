/*
 * Restyles the shop's two tabs each time the pager settles on a page. The selected tab becomes
 * taller (39dp) and gets the highlighted background with bold white text. The other tab drops to
 * 36dp and gets the grey rounded background with normal grey text.
 */
package com.calvenia.vpn.ui;

import android.graphics.Color;
import android.graphics.Typeface;

import androidx.viewpager2.widget.ViewPager2;

import com.calvenia.core.utils.CommonUtil;
import com.calvenia.uikit.util.ViewUtils;
import com.jsdata.phase.app.R;

class ShopPageChangeCallback extends ViewPager2.OnPageChangeCallback {

    public final ShopActivity activity;

    public ShopPageChangeCallback(ShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(final int position) {
        super.onPageSelected(position);
        final ShopActivity shopActivity = this.activity;
        // Page 0 skips this block and is handled at the end. Page 1 marks the traffic tab as
        // selected. Any other position is reported and returns early, so both tabs keep their
        // current styling.
        if (position != 0) {
            if (position != 1) {
                CommonUtil.reportError("Wrong position: " + position);
                return;
            }
            ViewUtils.setHeightDp(shopActivity.timeTab, 36.0f);
            shopActivity.timeTab.setBackgroundResource(R.drawable.app_solid_fff5f5f5_corner_36dp);
            // -10066330 is the ARGB int 0xFF666666, an opaque grey, used for every label of the
            // unselected tab.
            shopActivity.timeTitle.setTextColor(-10066330);
            shopActivity.timeTitle.setTypeface(null, Typeface.NORMAL);
            shopActivity.timeSubTitle.setTextColor(-10066330);
            ViewUtils.setHeightDp(shopActivity.trafficTab, 39.0f);
            shopActivity.trafficTab.setBackgroundResource(R.drawable.app_shop_tab_bg);
            shopActivity.trafficTitle.setTextColor(Color.WHITE);
            shopActivity.trafficTitle.setTypeface(null, Typeface.BOLD);
            shopActivity.trafficSubTitle.setTextColor(Color.WHITE);
            return;
        }
        // Page 0 marks the time tab as selected. It sets the same attributes as the page 1 branch
        // with the tabs swapped, so each switch fully overwrites the previous styling.
        ViewUtils.setHeightDp(shopActivity.timeTab, 39.0f);
        shopActivity.timeTab.setBackgroundResource(R.drawable.app_shop_tab_bg);
        shopActivity.timeTitle.setTextColor(Color.WHITE);
        shopActivity.timeTitle.setTypeface(null, Typeface.BOLD);
        shopActivity.timeSubTitle.setTextColor(Color.WHITE);
        ViewUtils.setHeightDp(shopActivity.trafficTab, 36.0f);
        shopActivity.trafficTab.setBackgroundResource(R.drawable.app_solid_fff5f5f5_corner_36dp);
        shopActivity.trafficTitle.setTextColor(-10066330);
        shopActivity.trafficTitle.setTypeface(null, Typeface.NORMAL);
        shopActivity.trafficSubTitle.setTextColor(-10066330);
    }
}
