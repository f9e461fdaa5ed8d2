/*
 * Shows promotional purchase rules in a list with a close icon and a confirm button. The items
 * passed in are handed to BuyVipActivityAdapter once in initView and spaced by
 * BuyVipActivityDecoration. Both buttons only notify the listener, and outside touches are
 * ignored.
 */
package com.calvenia.vpn.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.jsdata.phase.app.R;

import java.util.List;

public class BuyVipActivityDialog extends BaseDialog implements ThrottleClickListener {
    public ImageView closeView;
    public RecyclerView recyclerView;
    public Button confirmButton;

    public BaseQuickAdapter adapter;
    /**
     * Raw list supplied by the caller. The adapter binds its elements as
     * BuyVipActivityBean.ContentBean, so any other element type fails with a cast error when rows
     * are bound.
     */
    public final List items;
    public Listener listener;

    public BuyVipActivityDialog(Activity context, List items) {
        super(context);

        this.items = items;
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_dialog_buy_vip_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        closeView = findViewById(R.id.iv_close);
        recyclerView = findViewById(R.id.rv_content);
        confirmButton = findViewById(R.id.btn_confirm);

        closeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        adapter = new BuyVipActivityAdapter(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new BuyVipActivityDecoration(this));

        adapter.setList(items);

        // Touching outside won't dismiss the dialog, which leaves the close icon as the exit path.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public void onThrottleClick(View v) {
        int id = v.getId();

        // Neither branch dismisses the dialog, and with no listener both buttons do nothing.
        if (id == R.id.iv_close) {
            if (listener != null) {
                listener.onClose(this);
            }
        } else if (id == R.id.btn_confirm) {
            if (listener != null) {
                listener.onConfirm(this);
            }
        }
    }

    public interface Listener {
        void onClose(BuyVipActivityDialog dialog);

        void onConfirm(BuyVipActivityDialog dialog);
    }
}
