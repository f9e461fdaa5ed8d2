/*
 * Shows at most one service-exception dialog per activity. Dialogs are tracked in the manager's
 * WeakHashMap, whose weak keys and weakly held dialogs let destroyed activities drop out.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;

import androidx.core.util.Consumer;

import com.blankj.utilcode.util.Utils;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.jsdata.phase.app.R;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ServiceExceptionDialogCallback implements Consumer {
    public final ServiceExceptionManager exceptionManager;

    public ServiceExceptionDialogCallback(ServiceExceptionManager exceptionManager) {
        this.exceptionManager = exceptionManager;
    }

    @Override
    public final void accept(Object arg) {
        Activity activity = (Activity) arg;
        ServiceExceptionManager manager = exceptionManager;
        WeakHashMap<Activity, WeakReference<CommonWhiteDialog>> dialogs = manager.dialogs;
        // An activity that already has a dialog gets no second one.
        if (dialogs.get(activity) == null) {
            CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
            dialog.setContent(Utils.getApp().getString(R.string.app_service_exception_dialog_content));
            dialog.setConfirmText(Utils.getApp().getString(R.string.app_service_exception_dialog_confirm));
            dialog.hideCancelButton();
            // No cancel button and not cancellable, so only confirm closes it.
            dialog.setCancelable(false);
            // The dismiss listener is given the manager and the activity that this map entry
            // belongs to.
            dialog.setOnDismissListener(new ServiceExceptionDismissListener(manager, activity));
            dialog.listener = new ServiceExceptionConfirmListener();
            dialog.show();
            // Stored only after show(), keyed by the activity.
            dialogs.put(activity, new WeakReference<>(dialog));
        }
    }
}
