/*
 * Shows a payment QR code and lets the user save it. initParams copies the pay type, its title, a
 * pay session and an image URL from the launching intent into fields, and initView reads those
 * fields. initView binds the views, hides the save button and loads the code in one of two ways:
 * from the session on an io thread, or from the image URL through Glide. It then builds a coloured
 * tip sentence around the pay type name. A tap on save requests storage permission below Android Q
 * before the save chain runs, and showFinishDialog builds a dialog that cannot be cancelled.
 */
package com.calvenia.vpn.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.Glide;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.permission.IPermissionApplyManager;
import com.calvenia.core.Optional;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ImageUtil;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.SpanUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.ui.common.CommonNavView;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.jsdata.phase.app.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

// 支付二维码
public class PayQRCodeActivity extends BaseActivity implements ThrottleClickListener {
    /**
     * Intent extra keys are prefixed with the full class name so they cannot clash with extras
     * that other screens put in the same bundle.
     */
    public static final String EXTRA_PAY_TYPE = PayQRCodeActivity.class.getName() + ".payType";
    public static final String EXTRA_PAY_TYPE_TITLE = PayQRCodeActivity.class.getName() + ".payTypeTitle";
    public static final String EXTRA_PAY_SESSION = PayQRCodeActivity.class.getName() + ".paySession";
    public static final String EXTRA_IMG = PayQRCodeActivity.class.getName() + ".img";

    public CommonNavView navView;

    public ConstraintLayout qrCodeLayout;

    public ImageView qrCodeImage;

    public ImageView payTypeIcon;

    public TextView tipText;

    public Button saveButton;

    /**
     * Filled only from the intent extras in initParams; any of them may be null if the caller left
     * that extra out.
     */
    public String payType;
    public String payTypeTitle;
    public String paySession;
    public String imgUrl;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_pay_qr_code;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final boolean initParams(Bundle savedInstanceState) {
        // If the base setup refuses, stop here and leave the fields unset.
        if (!super.initParams(savedInstanceState)) {
            return false;
        }
        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        // An intent with no extras gives this screen nothing to show, so it closes at once instead
        // of reaching initView with every field null.
        if (extra == null) {
            finish();
            return false;
        }
        payType = extra.getString(EXTRA_PAY_TYPE);
        payTypeTitle = extra.getString(EXTRA_PAY_TYPE_TITLE);
        paySession = extra.getString(EXTRA_PAY_SESSION);
        imgUrl = extra.getString(EXTRA_IMG);
        return true;
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        navView = findViewById(R.id.cnv_nav);
        qrCodeLayout = findViewById(R.id.cl_code);
        qrCodeImage = findViewById(R.id.iv_code);
        payTypeIcon = findViewById(R.id.iv_logo);
        tipText = findViewById(R.id.tv_tip);
        saveButton = findViewById(R.id.btn_save);

        navView.setListener(new PayQRCodeHandler(this, 2));

        // Back presses go through a dedicated callback on the dispatcher instead of the default
        // finish.
        getOnBackPressedDispatcher().addCallback(new PayQRCodeBackCallback(this));

        // Hidden until the code image is available, so a save cannot run before there is anything
        // to save.
        saveButton.setVisibility(View.GONE);

        // A session takes priority over a direct image URL; if both are null, no code is loaded
        // and only the tip text is shown.
        if (paySession != null) {
            // The Single's source is a PayQRCodeHandler built with 3; it runs on the io scheduler
            // and delivers its result on the main thread, where a handler built with 4 consumes
            // it.
            Single<?> sessionSingle = Single.create(new PayQRCodeHandler(this, 3))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            // The subscription is tied to this activity's ON_DESTROY event, and any error is shown
            // through the toast service's showMsg.
            AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, sessionSingle)
                    .subscribe(new PayQRCodeHandler(PayQRCodeActivity.this, 4),
                            CentralHub.getService(IToast.class)::showMsg);
        } else if (imgUrl != null) {
            ImageUtil imageUtil = ImageUtil.getInstance();
            String url = imgUrl;
            PayQRCodeImageTarget target = new PayQRCodeImageTarget(this);
            // Nothing is loaded when the context is no longer valid for Glide or the URL is empty;
            // otherwise the URL passes through the shared urlConverter before it is loaded as a
            // bitmap into the target.
            if (ImageUtil.isValidContext(this) && !TextUtils.isEmpty(url)) {
                Glide.with(this)
                        .asBitmap()
                        .load(imageUtil.urlConverter.convert(url))
                        .into(target);
            }
        }

        // Three segments make up the tip: a prefix and a suffix in the normal text colour, with
        // the pay type name between them in the important colour, all at 16dp.
        SpanUtils spanUtils = SpanUtils.with(tipText);
        spanUtils.append(getString(R.string.app_pay_qr_code_tip_prefix));
        spanUtils.foregroundColor = ContextCompat.getColor(this, R.color.uikit_color_text);
        spanUtils.fontSize = SizeUtils.dp2px(16.0F);
        // For "union_pay" a localised title from resources is used; for every other type the title
        // from the intent is used.
        spanUtils.append(payType.equals("union_pay") ? getString(R.string.app_pay_qr_code_pay_type_title_union_pay) : payTypeTitle);
        spanUtils.foregroundColor = ContextCompat.getColor(this, R.color.uikit_color_important);
        spanUtils.fontSize = SizeUtils.dp2px(16.0F);
        spanUtils.append(getString(R.string.app_pay_qr_code_tip_suffix));
        spanUtils.foregroundColor = ContextCompat.getColor(this, R.color.uikit_color_text);
        spanUtils.fontSize = SizeUtils.dp2px(16.0F);
        spanUtils.create();

        saveButton.setOnClickListener(this);
    }

    /**
     * The dialog text has a heading line and three tips in a lighter colour. tip1 is formatted
     * with the confirm label and tip2 with the cancel label, so the tips name the same buttons the
     * dialog shows.
     */
    public final void showFinishDialog() {
        CommonWhiteDialog dialog = new CommonWhiteDialog(this);
        SpanUtils spanUtils = new SpanUtils();
        spanUtils.append(getString(R.string.app_pay_finish_dialog_content2) + "\n\n");
        spanUtils.foregroundColor = ContextCompat.getColor(this, R.color.uikit_color_third_text);
        spanUtils.fontSize = SizeUtils.dp2px(14.0F);
        spanUtils.append(I18nUtil.format(getString(R.string.app_pay_finish_dialog_tip1), getString(R.string.app_pay_finish_dialog_content_confirm)).concat("\n"));
        spanUtils.foregroundColor = ContextCompat.getColor(this, R.color.uikit_color_third_text);
        spanUtils.fontSize = SizeUtils.dp2px(12.0F);
        spanUtils.append(I18nUtil.format(getString(R.string.app_pay_finish_dialog_tip2), getString(R.string.app_pay_finish_dialog_content_cancel)).concat("\n"));
        spanUtils.foregroundColor = ContextCompat.getColor(this, R.color.uikit_color_third_text);
        spanUtils.fontSize = SizeUtils.dp2px(12.0F);
        spanUtils.append(getString(R.string.app_pay_finish_dialog_tip3));
        spanUtils.foregroundColor = ContextCompat.getColor(this, R.color.uikit_color_third_text);
        spanUtils.fontSize = SizeUtils.dp2px(12.0F);
        dialog.setContent(spanUtils.create());
        // The title is cleared, so the spanned content is the whole message.
        dialog.setDialogTitle(null);
        dialog.setCancelText(getString(R.string.app_pay_finish_dialog_content_cancel));
        dialog.setConfirmText(getString(R.string.app_pay_finish_dialog_content_confirm));
        // The dialog is not cancelable, and its listener is bound to this activity.
        dialog.setCancelable(false);
        dialog.listener = new PayQRCodeFinishListener(this);
        dialog.show();
    }

    /**
     * The lint warning is suppressed because the storage permission is requested inside the chain
     * below, before anything is written.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onThrottleClick(View view) {
        // The save button is the only view that registers this click listener.
        if (view.getId() == R.id.btn_save) {
            // The rationale and settings dialogs reuse the invite-share texts, except for a
            // pay-specific cancel label and settings message.
            IPermissionApplyManager.PermissionDialogInfo rationaleInfo = new IPermissionApplyManager.PermissionDialogInfo(
                    getString(R.string.app_invite_share_permission_rationale_content),
                    getString(R.string.app_pay_qr_code_save_permission_rationale_cancel),
                    getString(R.string.app_invite_share_permission_rationale_confirm)
            );
            IPermissionApplyManager.PermissionDialogInfo settingInfo = new IPermissionApplyManager.PermissionDialogInfo(
                    getString(R.string.app_pay_qr_code_save_permission_setting_content),
                    getString(R.string.app_pay_qr_code_save_permission_rationale_cancel),
                    getString(R.string.app_invite_share_permission_setting_confirm)
            );
            // no storage permission is needed from Android Q on
            Single<?> saveSingle = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? Single.just(Optional.EMPTY)
                    : CentralHub.getService(IPermissionApplyManager.class).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, rationaleInfo, settingInfo))
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(new PayQRCodeHandler(this, 0))
                    .observeOn(AndroidSchedulers.mainThread());
            // On completion a PayQRCodeHandler built with 1 is called, and failures go to an
            // ActionCallback built with 2; both are dropped at ON_DESTROY.
            AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, saveSingle)
                    .subscribe(new PayQRCodeHandler(this, 1), new ActionCallback(2));
        }
    }
}
