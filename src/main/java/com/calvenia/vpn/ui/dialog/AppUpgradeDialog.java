/*
 * Presents an upgrade notice built from an AndroidBean, with a version label, the release text and
 * a cancel option only when the upgrade is not mandatory. Below it sit a service line with a
 * clickable span and, when the signed-in user's info is loaded, their username or else their
 * account ID, either of which can be tapped to copy. All clicks pass through ThrottleClickListener
 * into onThrottleClick. That method forwards cancel and confirm to the listener and handles
 * copying itself.
 */
package com.calvenia.vpn.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.ClipboardUtils;
import com.calvenia.uikit.util.SpanUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ViewUtils;
import com.jsdata.phase.app.R;

public class AppUpgradeDialog extends BaseDialog implements ThrottleClickListener {
    public final AndroidBean upgradeInfo;

    public TextView contentView;
    public TextView versionView;
    public TextView cancelView;
    public Button confirmButton;
    public TextView serviceView;
    public LinearLayout accountInfoLayout;
    public ConstraintLayout idLayout;
    public TextView idValueView;
    public ConstraintLayout usernameLayout;
    public TextView usernameValueView;

    /**
     * Optional; when it is null, cancel and confirm taps do nothing. The dialog never dismisses
     * itself, so closing is left to the listener.
     */
    public AppUpgradeDialogListener listener;

    public AppUpgradeDialog(Activity context, AndroidBean upgradeInfo) {
        super(context);
        this.upgradeInfo = upgradeInfo;
        // Back presses and outside touches won't close the dialog, so leaving it goes through the
        // buttons.
        setCancelable(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_dialog_app_upgrade;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        contentView = findViewById(R.id.tv_content);
        versionView = findViewById(R.id.tv_version_code);
        cancelView = findViewById(R.id.tv_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
        serviceView = findViewById(R.id.tv_service);
        accountInfoLayout = findViewById(R.id.ll_account_info);
        idLayout = findViewById(R.id.cl_id);
        idValueView = findViewById(R.id.tv_id_value);
        usernameLayout = findViewById(R.id.cl_username);
        usernameValueView = findViewById(R.id.tv_username_value);

        // For a version name of 2.4.0 the label reads V2.4.0.
        versionView.setText(I18nUtil.format("V%s", upgradeInfo.getVersionName()));
        contentView.setText(upgradeInfo.getContent());
        // A mandatory upgrade hides the cancel view and gives the confirm button a margin of 27
        // instead of 53.
        if (upgradeInfo.getMust()) {
            cancelView.setVisibility(View.GONE);
            ViewUtils.setMargin(confirmButton, 27.0f);
        } else {
            cancelView.setVisibility(View.VISIBLE);
            ViewUtils.setMargin(confirmButton, 53.0f);
        }

        // The service line is the two strings appended in order. linkSpan is then set as the click
        // span before create builds the text.
        SpanUtils utils = SpanUtils.with(serviceView);
        utils.append(getContext().getString(R.string.app_upgrade_dialog_service));
        utils.append(getContext().getString(R.string.app_home_service));
        AppUpgradeLinkSpan linkSpan = new AppUpgradeLinkSpan(this);
        // the click span only works with a link movement method on the text view
        TextView spanTextView = utils.textView;
        if (spanTextView != null && spanTextView.getMovementMethod() == null) {
            spanTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        utils.clickSpan = linkSpan;
        utils.create();

        // 加载用户信息
        SelfRepository.getInstance();
        // A null info means no user data is available, and the whole account block is hidden.
        InfoBean infoBean = SelfInfoProxy.getInstance().info;
        if (infoBean == null) {
            accountInfoLayout.setVisibility(View.GONE);
        } else {
            accountInfoLayout.setVisibility(View.VISIBLE);
            // A non-empty username wins, and the account ID is shown only when the username is
            // null or empty, so exactly one of the two rows is visible.
            if (!TextUtils.isEmpty(infoBean.getUser_name())) {
                idLayout.setVisibility(View.GONE);
                usernameLayout.setVisibility(View.VISIBLE);
                usernameValueView.setText(infoBean.getUser_name());
            } else {
                idLayout.setVisibility(View.VISIBLE);
                usernameLayout.setVisibility(View.GONE);
                idValueView.setText(infoBean.getAccount());
            }
        }
        // Both value views are reset to wrap their content whichever row is visible, and each gets
        // a global layout listener that holds this dialog.
        ViewGroup.LayoutParams idParams = idValueView.getLayoutParams();
        idParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        idValueView.setLayoutParams(idParams);
        ViewGroup.LayoutParams usernameParams = usernameValueView.getLayoutParams();
        usernameParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        usernameValueView.setLayoutParams(usernameParams);
        idValueView.getViewTreeObserver().addOnGlobalLayoutListener(new AppUpgradeIdLayoutListener(this));
        usernameValueView.getViewTreeObserver().addOnGlobalLayoutListener(new AppUpgradeUsernameLayoutListener(this));

        // Five views route clicks to this dialog; the copy rows are handled here rather than by
        // the listener.
        serviceView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        idLayout.setOnClickListener(this);
        usernameLayout.setOnClickListener(this);
    }

    /**
     * Only valid after initView has run, since confirmButton is assigned there.
     */
    public void setConfirmText(String confirmText) {
        confirmButton.setText(confirmText);
    }

    /**
     * Can reveal cancel even for a mandatory upgrade, overriding what initView chose; it also
     * needs initView to have run first.
     */
    public void setCancelVisible(boolean visible) {
        cancelView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Clicks go to the ThrottleClickListener default method rather than being handled here;
        // per-view handling lives in onThrottleClick.
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public void onThrottleClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            if (listener != null) {
                listener.onCancel();
            }
        } else if (id == R.id.btn_confirm) {
            if (listener != null) {
                listener.onConfirm(this);
            }
        } else if (id == R.id.cl_id) {
            // Copies whatever text the ID row shows at the moment of the tap and confirms with a
            // toast from the IToast service.
            ClipboardUtils.copyText(idValueView.getText());

            IToast toast = CentralHub.get(IToast.class);
            toast.show(R.string.app_upgrade_dialog_id_copied);
        } else if (id == R.id.cl_username) {
            ClipboardUtils.copyText(usernameValueView.getText());

            IToast toast = CentralHub.get(IToast.class);
            toast.show(R.string.app_upgrade_dialog_username_copied);
        }
    }

    public interface AppUpgradeDialogListener {
        void onCancel();

        void onConfirm(AppUpgradeDialog dialog);
    }
}
