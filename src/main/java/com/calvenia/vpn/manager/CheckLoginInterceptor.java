/*
 * Router interceptor for the screens that need a logged-in user: a start of one of them while
 * logged out opens the login screen first and makes the start once login succeeded.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.calvenia.centralhub.services.IRouter;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.AgentActivity;
import com.calvenia.vpn.ui.BalanceDetailActivity;
import com.calvenia.vpn.ui.ChangePasswordActivity;
import com.calvenia.vpn.ui.InviteDetailActivity;
import com.calvenia.vpn.ui.MessageActivity;
import com.calvenia.vpn.ui.RebateDetailActivity;
import com.calvenia.vpn.ui.SetPasswordActivity;
import com.calvenia.vpn.ui.TrafficActivity;
import com.calvenia.vpn.ui.WalletActivity;
import com.calvenia.vpn.ui.WithdrawActivity;
import com.calvenia.vpn.ui.WithdrawOrderActivity;
import com.calvenia.vpn.ui.invite.InviteActivity;
import com.calvenia.vpn.ui.order.OrderActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class CheckLoginInterceptor implements IRouter.Interceptor {
    /** Class names of the screens that show the user's own data. */
    public static final Set<String> paths = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            OrderActivity.class.getName(),
            MessageActivity.class.getName(),
            TrafficActivity.class.getName(),
            WalletActivity.class.getName(),
            BalanceDetailActivity.class.getName(),
            WithdrawActivity.class.getName(),
            WithdrawOrderActivity.class.getName(),
            AgentActivity.class.getName(),
            RebateDetailActivity.class.getName(),
            InviteActivity.class.getName(),
            InviteDetailActivity.class.getName(),
            SetPasswordActivity.class.getName(),
            ChangePasswordActivity.class.getName())));

    @Override
    public boolean intercept(Activity activity, Intent intent, ActivityResultLauncher<Intent> launcher) {
        ComponentName component = intent.getComponent();
        if (component == null || !paths.contains(component.getClassName())
                || VerifyRepository.getInstance().verified) {
            return false;
        }
        // The start is made again after login; a cancelled login drops it.
        LoginManager.getInstance().login()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(code -> {
                    if (VerifyRepository.getInstance().verified) {
                        RouterImpl.getInstance().startActivity(activity, intent, launcher);
                    }
                }, new PayFinishDialogCallback(2));
        return true;
    }
}
