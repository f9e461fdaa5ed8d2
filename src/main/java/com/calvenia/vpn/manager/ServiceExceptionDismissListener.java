/*
 * Drops an activity's service-exception dialog from ServiceExceptionManager.dialogs when it is
 * dismissed, so the next exception on that activity shows a dialog again.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.content.DialogInterface;

public final class ServiceExceptionDismissListener implements DialogInterface.OnDismissListener {
    public final ServiceExceptionManager manager;
    public final Activity activity;

    public ServiceExceptionDismissListener(ServiceExceptionManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        manager.dialogs.remove(activity);
    }
}
