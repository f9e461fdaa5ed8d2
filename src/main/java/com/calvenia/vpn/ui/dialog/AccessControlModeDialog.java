/*
 * Shows the three access-control modes as a single-choice list and marks the one passed to the
 * constructor as selected. initView builds one ItemBean per mode and binds them through
 * AccessControlModeAdapter in a vertical RecyclerView with AccessControlModeDecoration. Row
 * actions go to a DialogActionHandler created with this dialog and code 0.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.uikit.dialog.KeepStatusBarDialog;
import com.calvenia.vpn.ui.SettingActivity;
import com.calvenia.vpn.ui.SettingActionHandler;
import com.github.kr328.clash.service.model.AccessControlMode;
import com.jsdata.phase.app.R;

import java.util.ArrayList;
import java.util.List;

public class AccessControlModeDialog extends KeepStatusBarDialog {
    /**
     * Mode in effect when the dialog was created; it only decides which row gets the selected flag
     * and is never changed here.
     */
    public final AccessControlMode mode;

    public BaseQuickAdapter adapter;
    public SettingActionHandler listener;

    public AccessControlModeDialog(SettingActivity context, AccessControlMode mode) {
        super(context);
        this.mode = mode;
    }

    @Override
    public int getNaviViewId() {
        return R.id.vw_navi;
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_dialog_access_control_mode;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setNaviEnabled(true);

        RecyclerView rvContent = findViewById(R.id.rv_content);

        adapter = new AccessControlModeAdapter(R.layout.app_item_access_control_mode);
        // No click handling lives in this class; row actions are handed to a DialogActionHandler
        // built with this dialog and code 0.
        adapter.setOnItemClickListener(new DialogActionHandler(this, 0));
        rvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        rvContent.addItemDecoration(new AccessControlModeDecoration());
        rvContent.setAdapter(adapter);

        // Rows are always in the order allow all, allow selected, deny selected. At most one is
        // selected, and none is if mode matches no constant, for example when it is null.
        List<ItemBean> list = new ArrayList<>(3);
        list.add(new ItemBean(AccessControlMode.AcceptAll, getContext().getString(R.string.app_setting_access_control_mode_allow_all_apps), mode == AccessControlMode.AcceptAll));
        list.add(new ItemBean(AccessControlMode.AcceptSelected, getContext().getString(R.string.app_setting_access_control_mode_allow_selected_apps), mode == AccessControlMode.AcceptSelected));
        list.add(new ItemBean(AccessControlMode.DenySelected, getContext().getString(R.string.app_setting_access_control_mode_deny_selected_apps), mode == AccessControlMode.DenySelected));

        adapter.setList(list);
    }

    public interface Listener {

    }

    /**
     * Immutable row model; selected is fixed at construction, so showing a different choice needs
     * a new list of beans.
     */
    public static class ItemBean {
        public final AccessControlMode mode;
        public final String title;
        public final boolean selected;

        public ItemBean(AccessControlMode mode, String title, boolean selected) {
            this.mode = mode;
            this.title = title;
            this.selected = selected;
        }
    }
}
