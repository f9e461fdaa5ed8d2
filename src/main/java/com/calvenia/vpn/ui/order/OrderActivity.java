/*
 * Hosts the order screen: two swipeable pages, normal orders and card-key orders, with a tab for
 * each above them. Page 0 is the normal list and page 1 the card-key list. The adapter, the
 * page-change callback and the tab clicks all use this numbering, so they must change together. A
 * tab click moves the pager, and every page change, from a swipe or a click, restyles both tabs.
 */
package com.calvenia.vpn.ui.order;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.jsdata.phase.app.R;

public class OrderActivity extends BaseActivity implements ThrottleClickListener {

    public ConstraintLayout normalTab;
    public TextView normalTabText;
    public View normalIndicator;
    public ConstraintLayout cardKeyTab;
    public TextView cardKeyTabText;
    public View cardKeyIndicator;
    public ViewPager2 viewPager;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_order;
    }

    @Override
    public final int getNaviViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        normalTab = findViewById(R.id.cl_normal);
        normalTabText = findViewById(R.id.tv_normal);
        normalIndicator = findViewById(R.id.vw_normal);
        cardKeyTab = findViewById(R.id.cl_card_key);
        cardKeyTabText = findViewById(R.id.tv_card_key);
        cardKeyIndicator = findViewById(R.id.vw_card_key);
        viewPager = findViewById(R.id.vp_content);

        // The FragmentStateAdapter is tied to this activity, so pages are created on demand and
        // can be recreated after being dropped.
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                switch (position) {
                    case 0:
                        return new NormalOrderFragment();
                    case 1:
                        return new CardKeyOrderFragment();
                    // getItemCount returns 2, so the pager asks only for positions 0 and 1 and
                    // never reaches this null branch.
                    default:
                        return null;
                }
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        // Restyles the tabs on every selection, whether it came from a swipe or from
        // setCurrentItem in onThrottleClick.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                switch (position) {
                    case 0:
                        // The selected tab gets the primary colour resource, bold text and a
                        // visible indicator, while the other tab gets the literal colour
                        // 0xff7c7d80, normal weight and a hidden indicator.
                        normalTabText.setTextColor(ContextCompat.getColor(OrderActivity.this, R.color.uikit_color_light_primary));
                        normalTabText.setTypeface(null, Typeface.BOLD);
                        normalIndicator.setVisibility(View.VISIBLE);
                        cardKeyTabText.setTextColor(0xff7c7d80);
                        cardKeyTabText.setTypeface(null, Typeface.NORMAL);
                        cardKeyIndicator.setVisibility(View.GONE);
                        break;
                    case 1:
                        normalTabText.setTextColor(0xff7c7d80);
                        normalTabText.setTypeface(null, Typeface.NORMAL);
                        normalIndicator.setVisibility(View.GONE);
                        cardKeyTabText.setTextColor(ContextCompat.getColor(OrderActivity.this, R.color.uikit_color_light_primary));
                        cardKeyTabText.setTypeface(null, Typeface.BOLD);
                        cardKeyIndicator.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        // Both tabs share this activity as their click listener and are told apart by view id.
        normalTab.setOnClickListener(this);
        cardKeyTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Forwards to the interface default; the tab switching itself is in onThrottleClick.
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public void onThrottleClick(View v) {
        // An id that matches neither tab leaves the pager where it is.
        int id = v.getId();
        if (id == R.id.cl_normal) {
            viewPager.setCurrentItem(0);
        } else if (id == R.id.cl_card_key) {
            viewPager.setCurrentItem(1);
        }
    }
}
