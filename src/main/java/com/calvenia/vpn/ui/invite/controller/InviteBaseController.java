/*
 * Shared base for the invite-screen controllers: it binds the header links of the activity layout,
 * builds and caches the personal invite URL, and provides two share actions. shareLink builds a
 * text message from the URL, the app name and the reward times in the config, then copies it to
 * the clipboard. shareQrCode asks for storage permission where needed and then runs the poster
 * share chain. Subclasses add their own views and extend onThrottleClick, calling this one first
 * so the detail link keeps working. Clicks arrive through onClick, which passes them to
 * ThrottleClickListener's default method.
 */
package com.calvenia.vpn.ui.invite.controller;

import com.calvenia.vpn.ui.ActionCallback;
import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.permission.IPermissionApplyManager;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.InfoBean;
import com.calvenia.uikit.util.ClipboardUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.InviteDetailActivity;
import com.calvenia.vpn.ui.invite.InviteActivity;
import com.jsdata.phase.app.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleFlatMap;

public class InviteBaseController implements ThrottleClickListener {

    public final InviteActivity activity;
    public final InfoBean info;
    /**
     * These views are looked up in the activity layout, so the activity's content must be set
     * before a controller is built; a missing id leaves a field null, and the listener calls below
     * then throw.
     */
    public final ConstraintLayout rootLayout;
    public final TextView inviteDetailView;
    public final TextView activityRuleView;
    public final ConstraintLayout contentLayout;

    /**
     * Lazily filled caches: inviteUrl by getInviteUrl, and qrCodeBitmap by whichever subclass or
     * factory shows the QR code.
     */
    public String inviteUrl;
    public Bitmap qrCodeBitmap;
    public Bitmap posterBitmap;

    public InviteBaseController(InviteActivity activity, InfoBean info) {
        this.activity = activity;
        this.info = info;
        rootLayout = activity.findViewById(R.id.cl_root);
        inviteDetailView = activity.findViewById(R.id.tv_invite_detail);
        activityRuleView = activity.findViewById(R.id.tv_activity_rule);
        contentLayout = activity.findViewById(R.id.cl_content);
        inviteDetailView.setOnClickListener(this);
        activityRuleView.setOnClickListener(this);
    }

    @Override
    public void onThrottleClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_invite_detail) {
            RouterImpl.getInstance().startActivity(ActivityUtils.getTopActivity(), new Intent(Utils.getApp(), InviteDetailActivity.class), null);
        }
    }

    public final String getInviteUrl() {
        // The URL is rebuilt only while the cache is empty, so a missing config leaves it null and
        // the next call tries again.
        if (TextUtils.isEmpty(inviteUrl)) {
            ConfigBean configBean = AppHelper.getInstance().config;
            if (configBean != null) {
                Uri parse = Uri.parse(configBean.getInvite_url());
                // appendQueryParameter encodes the code and adds it after any query already in the
                // configured URL; for example, a base with no query gains ?code= followed by the
                // code.
                inviteUrl = parse.buildUpon().appendQueryParameter("code", info.getInvite_code()).build().toString();
            }
        }
        return inviteUrl;
    }

    public final void shareLink() {
        ConfigBean configBean = AppHelper.getInstance().config;
        // The message always starts with the URL and the app name; the reward sentences and the
        // closing full stop are added only when the config is present.
        String shareSuffix = " ## " + activity.getString(R.string.app_name);
        String shareContent = getInviteUrl() + shareSuffix;
        if (configBean != null) {
            if (configBean.getRegister_reward_time() > 0) {
                String registerRewardUnit;
                // Reward times are treated as seconds: below 3600 they are shown in whole minutes,
                // otherwise in whole hours, both truncated. For example, 1800 gives 30 minutes,
                // 5400 gives 1 hour and 45 gives 0 minutes.
                if (configBean.getRegister_reward_time() < 60 * 60) {
                    registerRewardUnit = (configBean.getRegister_reward_time() / 60) +
                            activity.getString(R.string.app_invite_poster_intro_unit_minute);
                } else {
                    registerRewardUnit = (configBean.getRegister_reward_time() / 60 / 60) +
                            activity.getString(R.string.app_invite_poster_intro_unit_hour);
                }
                // The register reward is wrapped in star markers, and the invite reward sentence
                // follows only if that reward is also positive.
                shareContent = shareContent + " " + activity.getString(R.string.app_invite_poster_intro0) + "⭐⭐" +
                        registerRewardUnit + "⭐⭐";
                if (configBean.getInvite_reward_time() > 0) {
                    String inviteRewardUnit;
                    if (configBean.getInvite_reward_time() < 60 * 60) {
                        inviteRewardUnit = (configBean.getInvite_reward_time() / 60) +
                                activity.getString(R.string.app_invite_poster_intro_unit_minute);
                    } else {
                        inviteRewardUnit = (configBean.getInvite_reward_time() / 60 / 60) +
                                activity.getString(R.string.app_invite_poster_intro_unit_hour);
                    }
                    // Chinese locales join the two sentences with a full-width comma; other
                    // locales use a period and a space.
                    if (LanguageUtils.getAppContextLanguage().getLanguage().startsWith("zh")) {
                        shareContent = shareContent + "，";
                    } else {
                        shareContent = shareContent + ". ";
                    }
                    shareContent = shareContent + activity.getString(R.string.app_invite_poster_intro1) + info.getInvite_code() +
                            activity.getString(R.string.app_invite_poster_intro1_1) + "⭐⭐" + inviteRewardUnit + "⭐⭐";
                }
            } else {
                // With no register reward, the invite sentence starts straight after a space, with
                // no joining mark.
                if (configBean.getInvite_reward_time() > 0) {
                    String inviteRewardUnit;
                    if (configBean.getInvite_reward_time() < 60 * 60) {
                        inviteRewardUnit = (configBean.getInvite_reward_time() / 60) +
                                activity.getString(R.string.app_invite_poster_intro_unit_minute);
                    } else {
                        inviteRewardUnit = (configBean.getInvite_reward_time() / 60 / 60) +
                                activity.getString(R.string.app_invite_poster_intro_unit_hour);
                    }
                    shareContent = shareContent + " " + activity.getString(R.string.app_invite_poster_intro1) + info.getInvite_code() +
                            activity.getString(R.string.app_invite_poster_intro1_1) + "⭐⭐" + inviteRewardUnit + "⭐⭐";
                }
            }
            // The closing mark also follows the locale: a full-width period for Chinese, an ASCII
            // period otherwise.
            if (LanguageUtils.getAppContextLanguage().getLanguage().startsWith("zh")) {
                shareContent = shareContent + "。";
            } else {
                shareContent = shareContent + ".";
            }
        }
        // Sharing a link means copying it to the clipboard and confirming with a toast; no share
        // intent is started.
        ClipboardUtils.copyText(shareContent);
        CentralHub.getService(IToast.class).show(R.string.app_invite_share_link_copied);
    }

    public final void shareQrCode() {
        // The first dialog holds the rationale texts and the second the setting texts; both use
        // the same cancel label.
        IPermissionApplyManager.PermissionDialogInfo dialogInfo = new IPermissionApplyManager.PermissionDialogInfo(
                activity.getString(R.string.app_invite_share_permission_rationale_content),
                activity.getString(R.string.app_invite_share_permission_rationale_cancel),
                activity.getString(R.string.app_invite_share_permission_rationale_confirm));
        IPermissionApplyManager.PermissionDialogInfo settingsDialogInfo = new IPermissionApplyManager.PermissionDialogInfo(
                activity.getString(R.string.app_invite_share_permission_setting_content),
                activity.getString(R.string.app_invite_share_permission_rationale_cancel),
                activity.getString(R.string.app_invite_share_permission_setting_confirm));
        Single singlePermission;
        // storage permission is only requested below Android 10
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Emits Optional.EMPTY at once, so the same downstream chain runs without asking for
            // permission.
            singlePermission = Single.just(Optional.EMPTY);
        } else {
            IPermissionApplyManager permissionApplyManager = CentralHub.getService(IPermissionApplyManager.class);
            singlePermission = permissionApplyManager.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, dialogInfo, settingsDialogInfo);
        }
        // The permission result moves to the main thread before the InvitePosterShareAction flat
        // map. The chain is disposed on the activity's ON_DESTROY, and errors go to
        // ActionCallback 2 (a refused permission is not toasted).
        SingleFlatMap posterSingle = new SingleFlatMap(singlePermission.observeOn(AndroidSchedulers.mainThread()),
                new InvitePosterShareAction(this));
        AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity.getLifecycleOwner(), Lifecycle.Event.ON_DESTROY))
                .apply(posterSingle)
                .subscribe(
                        new InvitePosterShareAction(this),
                        new ActionCallback(2)
                );
    }

    @Override
    public final void onClick(View v) {
        ThrottleClickListener.super.onClick(v);
    }
}
