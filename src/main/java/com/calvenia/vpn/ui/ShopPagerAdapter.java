/*
 * Builds each shop page as a ShopFragment with a "time" or "traffic" argument. Both methods read
 * the activity's shopType on every call, so the page count and order follow that field.
 */
package com.calvenia.vpn.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.calvenia.vpn.ui.shop.ShopFragment;

/**
 * Pages of the shop by shopType: 1 both time (page 0) and traffic (page 1) plans, 2 only time,
 * 3 only traffic, 0 none.
 */
final class ShopPagerAdapter extends FragmentStateAdapter {
    public final ShopActivity activity;

    ShopPagerAdapter(ShopActivity activity, FragmentActivity host) {
        super(host);
        this.activity = activity;
    }

    @Override
    public Fragment createFragment(int position) {
        // Type 3 has its single traffic page at position 0, and type 1 puts traffic at position 1.
        // Every other case, including type 2 and type 1's page 0, gets time.
        if (activity.shopType == 3 || (activity.shopType == 1 && position == 1)) {
            return ShopFragment.newInstance("traffic");
        }
        return ShopFragment.newInstance("time");
    }

    @Override
    public int getItemCount() {
        switch (activity.shopType) {
            case 1:
                return 2;
            case 2:
            case 3:
                return 1;
            default:
                return 0;
        }
    }
}
