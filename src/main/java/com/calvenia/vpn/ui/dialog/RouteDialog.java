/*
 * Shows the routes listed in the app config as selectable rows and marks the one equal to
 * VPNRepository.getRoute(). The list is rebuilt on start and whenever an API config or route
 * change event arrives. The dialog listens to both event buses only between onStart and onStop.
 * Row clicks go to an ActionHandler built with code 28.
 */
package com.calvenia.vpn.ui.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.event.RouteChangedEvent;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.repository.ActionHandler;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.uikit.dialog.KeepStatusBarDialog;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.vpn.manager.AppHelper;
import com.jsdata.phase.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RouteDialog extends KeepStatusBarDialog {
    public static final int DEFAULT_INDEX = 0;

    public interface Listener {}

    public static class ItemBean {
        public final String title;
        public final String intro;
        public final boolean selected;

        /**
         * Only title, intro and selected are kept, so a row has no route value of its own.
         */
        public ItemBean(final String title, final String intro, final int route, final boolean selected) {
            this.title = title;
            this.intro = intro;
            this.selected = selected;
        }

    }

    public RecyclerView routeList;
    public BaseQuickAdapter<ItemBean, BaseViewHolder> adapter;

    protected RouteDialog() {
        super(null);
    }

    @Override
    public final int getNaviViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_route;
    }

    @Override
    public final void initView(final Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setWindowFull(true);

        routeList = findViewById(R.id.rv_content);
        adapter = new BaseQuickAdapter<ItemBean, BaseViewHolder>(R.layout.app_item_route) {
            @Override
            public final void convert(final BaseViewHolder holder, final ItemBean item) {
                holder.setText(R.id.tv_title, item.title);
                holder.setText(R.id.tv_intro, item.intro);
                // A selected indicator has no padding. An unselected one is inset 4dp on every
                // side, so it draws smaller inside the same view.
                holder.getView(R.id.iv_select).setSelected(item.selected);
                if(item.selected) {
                    holder.getView(R.id.iv_select).setPadding(0, 0, 0, 0);
                } else {
                    holder.getView(R.id.iv_select).setPadding(
                            SizeUtils.dp2px(4.0F),
                            SizeUtils.dp2px(4.0F),
                            SizeUtils.dp2px(4.0F),
                            SizeUtils.dp2px(4.0F)
                    );
                }
            }
        };
        // Clicks are handled outside this class, by an ActionHandler with code 28.
        adapter.setOnItemClickListener(new ActionHandler(this, 28));
        routeList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        routeList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull final Rect outRect, @NonNull final View view, @NonNull final RecyclerView parent, @NonNull final RecyclerView.State state) {
                final int position = parent.getChildLayoutPosition(view);
                // Every row except the first gets an 8dp top gap, which spaces rows without
                // padding above the list. NO_POSITION comes back for views that have no layout
                // position, such as those being removed, and these get no offset.
                if(position != RecyclerView.NO_POSITION && position != 0) {
                    outRect.top = SizeUtils.dp2px(8.0F);
                }
            }
        });
        routeList.setAdapter(adapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiConfigChanged(final ApiConfigChangedEvent event) {
        refreshRoutes();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouteChanged(final RouteChangedEvent event) {
        refreshRoutes();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The list is filled before the dialog subscribes, so it is current even if no event
        // follows.
        refreshRoutes();

        // Registration is paired with the unregister calls in onStop. greenrobot EventBus throws
        // if the same subscriber registers twice, so the two calls must stay balanced.
        CommonRepository.getInstance().getEventBus().register(this);
        VPNRepository.getInstance().getEventBus().register(this);

    }

    @Override
    public final void onStop() {
        super.onStop();
        CommonRepository.getInstance().getEventBus().unregister(this);
        VPNRepository.getInstance().getEventBus().unregister(this);
    }

    public final void refreshRoutes() {
        final ConfigBean config = AppHelper.getInstance().config;
        // A missing config and an empty route list both produce an empty list rather than stale
        // rows.
        if(config == null || config.getAvailable_routes().isEmpty()) {
            adapter.setList(Collections.<ItemBean>emptyList());
        } else {
            final List<ItemBean> beans = new ArrayList<>(config.getAvailable_routes().size());
            final int currentRoute = VPNRepository.getRoute();
            // route 0 is the overseas route, every other value the domestic one
            for(final int route : config.getAvailable_routes()) {
                beans.add(new ItemBean(
                        route == 0 ? getContext().getString(R.string.app_home_route_out) : getContext().getString(R.string.app_home_route_in),
                        route == 0 ? getContext().getString(R.string.app_route_dialog_out_intro) : getContext().getString(R.string.app_route_dialog_in_intro),
                        route,
                        route == currentRoute
                ));
            }
            adapter.setList(beans);
        }
    }

}
