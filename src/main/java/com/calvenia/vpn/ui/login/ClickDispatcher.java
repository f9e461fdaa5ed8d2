package com.calvenia.vpn.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.RegisterByThirdActivity;
import com.calvenia.vpn.ui.common.CommonNavView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Reports of the login screen's parts, by code:
 * 0 the register screens' result: RESULT_OK means the new account is logged in, so login ends;
 * 2 a phone-code login succeeded; 3 it failed: an unknown phone opens the sign-up with the
 * server's ticket, other errors are toasted;
 * 7 the title bar's back cancels the login;
 * 8 the one-click phone auth result (the entry is hidden; nothing to do);
 * 9 a password login and 13 a guest login succeeded;
 * 12 Google gave an ID token: it is sent to the server; an unknown Google account opens the
 * sign-up (invite code) screen, other errors are toasted.
 */
public final class ClickDispatcher implements ActivityResultCallback<ActivityResult>, CommonNavView.Listener, Consumer<Object> {
    public final LoginActivity activity;
    public final int code;

    public ClickDispatcher(LoginActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            activity.finishLogin(false);
        }
    }

    @Override
    public void onBack() {
        activity.cancelLogin();
    }

    @Override
    public void accept(Object value) {
        switch (code) {
            case 2:
            case 13:
                activity.finishLogin(false);
                break;
            case 9:
                activity.finishLogin(true);
                break;
            case 3:
                onLoginFailed((Throwable) value, false);
                break;
            case 12: {
                String idToken = (String) value;
                VerifyRepository repository = VerifyRepository.getInstance();
                Single single = AppHelper.schedule(repository.requester.request(() -> repository.loginByGoogle(idToken)))
                        .observeOn(AndroidSchedulers.mainThread());
                AppHelper.bindLifecycle(activity.getLifecycle(), Lifecycle.Event.ON_DESTROY, single)
                        .subscribe(info -> activity.finishLogin(false), throwable -> onLoginFailed((Throwable) throwable, true));
                break;
            }
            default:
                break;
        }
    }

    /**
     * A login of an account that does not exist yet carries a register ticket: the sign-up screen
     * finishes it (with an invite code) and reports through the login screen's launcher (code 0).
     */
    private void onLoginFailed(Throwable throwable, boolean google) {
        String ticket = VerifyRepository.getRegisterTicket(throwable);
        if (ticket == null) {
            CentralHub.get(IToast.class).showError(throwable);
            return;
        }
        Bundle extras = google ? RegisterByThirdActivity.googleBundle(ticket) : RegisterByThirdActivity.phoneCodeBundle(ticket);
        Intent intent = new Intent(activity, RegisterByThirdActivity.class).putExtras(extras);
        RouterImpl.getInstance().startActivity(activity, intent, activity.loginResultLauncher);
    }
}
