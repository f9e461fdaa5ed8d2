/*
 * Routes several small UI callbacks through one class, picked by the type passed to the
 * constructor. As an RxJava Consumer, types 0 and 2 treat the value as a Throwable and show it as
 * an error toast unless it is filtered out. Every other type shows the cancel-account success
 * toast. generateText builds a countdown label and onToggleChanged switches the proxy's enhanced
 * mode, and neither of them reads type.
 */
package com.calvenia.vpn.ui;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.permission.PermissionException;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.uikit.view.IosLikeToggleButton;
import com.calvenia.uikit.view.countdowntext.CountdownTextHelper;
import com.calvenia.uikit.view.countdowntext.ICountdownTextView;
import com.jsdata.phase.app.R;

import io.reactivex.functions.Consumer;

public final class ActionCallback implements Consumer,
        ICountdownTextView.CountdownTextGenerator, IosLikeToggleButton.Listener {
    /**
     * Selects the accept branch and is fixed when the object is built.
     */
    public final int type;

    public ActionCallback(int type) {
        this.type = type;
    }

    @Override
    public void accept(Object o) {
        switch (type) {
            case 0: {
                Throwable throwable = (Throwable) o;
                // An ApiException with code -1 is not reported
                if (!(throwable instanceof ApiException) ||
                        ((ApiException) throwable).code !=
                                -1) {
                    CentralHub.get(IToast.class).showError(
                            throwable);
                }
                break;
            }
            case 2: {
                Throwable t = (Throwable) o;
                // Permission failures are dropped here, so only other errors reach the toast.
                if (!(t instanceof PermissionException)) {
                    CentralHub.get(IToast.class).showError(t);
                }
                break;
            }
            default:
                // Any type other than 0 and 2 ends up here, type 1 included, and the argument is
                // ignored.
                CentralHub.get(IToast.class).showSuccess(
                        R.string.app_cancel_account_success);
                break;
        }
    }

    @Override
    public String generateText(CountdownTextHelper countdownTextHelper) {
        // Java evaluates left to right, so a numeric remainTime is incremented before the suffix
        // is added: a remainTime of 4 gives "5s".
        return countdownTextHelper.remainTime + 1 + "s";
    }

    @Override
    public void onToggleChanged(IosLikeToggleButton iosLikeToggleButton,
                         boolean enable) {
        VPNRepository.getInstance();
        // On maps to "fake-ip" and off maps to "none".
        String mode = enable ? "fake-ip" : "none";
        AppProxy proxy = AppProxy.getInstance();
        AppInfo appInfo = proxy.appInfo;
        // Saving and notifying happen only when the stored mode differs, so toggling to the
        // current state neither writes nor calls the listener.
        if (!appInfo.getEnhancedMode().equals(mode)) {
            appInfo.setEnhancedMode(mode);
            proxy.save();
            AppProxy.Listener listener = proxy.listener;
            if (listener != null) {
                // The listener is optional, and with none registered the change is still saved.
                listener.onEnhancedModeChanged(mode);
            }
        }
    }
}
