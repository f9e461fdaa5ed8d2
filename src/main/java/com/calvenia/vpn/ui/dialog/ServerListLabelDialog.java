/*
 * Lists the server labels from ClashServerManager and marks the row whose key equals the label
 * given at construction. The list is rebuilt on start and on each servers-changed callback while
 * the dialog is registered between onStart and onStop. Row clicks go to DialogActionHandler code
 * 2, which applies the chosen label. After each rebuild, a one-shot layout listener passes the
 * window and the list to ViewUtils.maxListHeight with 0.6f.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.uikit.dialog.KeepStatusBarDialog;
import com.calvenia.uikit.util.ImageUtil;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.calvenia.vpn.ui.serverlist.ServerListListener;
import com.calvenia.vpn.ui.serverlist.ServerListActivity;
import com.jsdata.phase.app.R;

import java.util.ArrayList;
import java.util.List;

public class ServerListLabelDialog extends KeepStatusBarDialog implements ClashServerManager.Listener {
    public static final int DEFAULT_INDEX = 0;

    public interface Listener {}

    public static class LabelBean {
        public final ClashServerManager.AppServersBean.LabelBean label;
        public final boolean selected;

        public LabelBean(final ClashServerManager.AppServersBean.LabelBean label, final boolean selected) {
            this.label = label;
            this.selected = selected;
        }

    }

    /**
     * Compared by key with each label. A null value matches no row, so nothing is marked.
     */
    public final String selectedLabel;

    public RecyclerView labelList;
    public BaseQuickAdapter<LabelBean, BaseViewHolder> adapter;

    public ServerListListener listener;

    public ServerListLabelDialog(final ServerListActivity activity, final String selectedLabel) {
        super(activity);
        this.selectedLabel = selectedLabel;
    }

    @Override
    public final int getNaviViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_server_list_label;
    }

    @Override
    public final void onServersChanged() {
        refreshLabels();
    }

    @Override
    public final void onServersError() {

    }

    @Override
    public final void initView(final Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setWindowFull(true);

        labelList = findViewById(R.id.rv_content);
        adapter = new BaseQuickAdapter<LabelBean, BaseViewHolder>(R.layout.app_item_server_list_label) {
            @Override
            public final void onItemViewHolderCreated(final BaseViewHolder holder, final int viewType) {
                // Rounding is applied once per created holder rather than on every bind.
                ViewUtils.setRoundCorner(holder.getView(R.id.iv_icon), 6.0F);
            }

            @Override
            public final void convert(final BaseViewHolder holder, final LabelBean item) {
                // Rows are recycled, so the old drawable and any pending image load are cleared
                // first. This stops a previous label's icon from showing on this row.
                holder.setImageDrawable(R.id.iv_icon, null);
                ImageUtil.getInstance().clear(getContext(), holder.getView(R.id.iv_icon));

                final String url;
                final String key = item.label.key;
                // The "none" key always uses the bundled placeholder with 7dp padding, and its
                // iconRes and iconUrl are not read.
                if (key.equals("none")) {
                    holder.setImageResource(R.id.iv_icon, R.drawable.app_server_label_none);
                    holder.getView(R.id.iv_icon).setPadding(SizeUtils.dp2px(7.0F), SizeUtils.dp2px(7.0F), SizeUtils.dp2px(7.0F), SizeUtils.dp2px(7.0F));
                } else {
                    // Resets padding that a recycled "none" row may have left. When there is
                    // neither iconRes nor URL, the icon stays cleared.
                    holder.getView(R.id.iv_icon).setPadding(0, 0, 0, 0);
                    url = item.label.iconUrl;
                    // a bundled icon wins over the remote one
                    if (item.label.iconRes != null) {
                        holder.setImageResource(R.id.iv_icon, item.label.iconRes);
                    } else if (!TextUtils.isEmpty(url)) {
                        ImageUtil.getInstance().load(getContext(), url, holder.getView(R.id.iv_icon), 0);
                    }
                }
                holder.setText(R.id.tv_name, item.label.name);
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
        // DialogActionHandler code 2 reads this adapter's data at the clicked position.
        adapter.setOnItemClickListener(new DialogActionHandler(this, 2));
        labelList.setAdapter(adapter);
        labelList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    }

    @Override
    public final void onStart() {
        super.onStart();
        refreshLabels();
        // Registration is paired with the removal in onStop, so callbacks arrive only while the
        // dialog is started.
        ClashServerManager.getInstance().listeners.add(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        ClashServerManager.getInstance().listeners.remove(this);
    }

    public final void refreshLabels() {
        final ClashServerManager.AppServersBean servers = ClashServerManager.getInstance().getAppServers();
        // A null server set gives an empty list, the same as a set with no labels.
        final List<LabelBean> beans = new ArrayList<>(servers == null ? 0 : servers.labels.size());
        if(servers != null && !servers.labels.isEmpty()) {
            for(final ClashServerManager.AppServersBean.LabelBean label : servers.labels) {
                beans.add(new LabelBean(label, label.key.equals(selectedLabel)));
            }
        }
        adapter.setList(beans);
        // A new listener is added on every refresh. Each one removes itself after its first
        // layout, so the list height is set once per rebuild, after the new rows are laid out.
        labelList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtils.maxListHeight(getWindow(), labelList, 0.6f);
                // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN). Older versions
                // only have the deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    labelList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    labelList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

}
