/*
 * Lets the user choose between two proxy modes, rule and global, shown as a two-row list with a
 * title, a description and a selection mark. The mode passed in decides which row starts selected;
 * a value matching neither leaves both rows unselected. Row clicks go to a DialogActionHandler
 * created with this dialog, and the rows are immutable ItemBean values built in initView.
 */
package com.calvenia.vpn.ui.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.uikit.dialog.KeepStatusBarDialog;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.vpn.ui.invite.controller.DialogClickHandler;
import com.jsdata.phase.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 代理模式选择弹窗
 */
public class ProxyModeDialog extends KeepStatusBarDialog {

    public interface Listener {

    }

    /**
     * Compared against the ids "rule" and "global" to mark the current row as selected.
     */
    public final String mode;

    public RecyclerView recyclerView;
    public BaseQuickAdapter<ProxyModeDialog.ItemBean, BaseViewHolder> adapter;
    public DialogClickHandler listener;

    public ProxyModeDialog(FragmentActivity activity, String mode) {
        super(activity);
        this.mode = mode;
    }

    @Override
    public final int getNaviViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_proxy_mode;
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        cancelOutsideAble(true);

        recyclerView = findViewById(R.id.rv_content);

        adapter = new BaseQuickAdapter<ItemBean, BaseViewHolder>(R.layout.app_item_proxy_mode) {
            @Override
            public final void convert(@NonNull BaseViewHolder holder, ItemBean item) {
                holder.setText(R.id.tv_title, item.title);
                holder.setText(R.id.tv_intro, item.intro);
                // The selected mark drops its padding so its drawable fills the view, while
                // unselected marks are inset 4dp on each side and draw smaller.
                holder.getView(R.id.iv_select).setSelected(item.selected);
                if (item.selected) {
                    holder.getView(R.id.iv_select).setPadding(0, 0, 0, 0);
                } else {
                    holder.getView(R.id.iv_select).setPadding(SizeUtils.dp2px(4), SizeUtils.dp2px(4),
                            SizeUtils.dp2px(4), SizeUtils.dp2px(4));
                }
            }
        };
        adapter.setOnItemClickListener(new DialogActionHandler(this, 1));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                    @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // The first row sits flush at the top and every later row gets a 15dp gap above
                // it.
                int position = parent.getChildLayoutPosition(view);
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                int spaceInDp = 15;
                if (position == 0) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    outRect.set(0, SizeUtils.dp2px(spaceInDp), 0, 0);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // The order of adds is the display order: rule first, then global.
        List<ItemBean> modes = new ArrayList<>(2);
        modes.add(new ItemBean("rule",
                getContext().getString(R.string.app_home_mode_rule),
                getContext().getString(R.string.app_proxy_mode_dialog_rule_intro),
                "rule".equals(this.mode)));
        modes.add(new ItemBean("global",
                getContext().getString(R.string.app_home_mode_global),
                getContext().getString(R.string.app_proxy_mode_dialog_global_intro),
                "global".equals(this.mode)));

        adapter.setList(modes);
    }

    /**
     * One immutable row. id holds the mode key that was compared with the dialog's mode to set
     * selected.
     */
    public static class ItemBean {

        public final String id;
        public final String title;
        public final String intro;
        public final boolean selected;

        public ItemBean(String id, String title, String intro, boolean selected) {
            this.id = id;
            this.title = title;
            this.intro = intro;
            this.selected = selected;
        }
    }
}
