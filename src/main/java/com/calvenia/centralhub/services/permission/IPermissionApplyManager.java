package com.calvenia.centralhub.services.permission;

import com.calvenia.core.Optional;

import io.reactivex.Single;

/**
 * Asks the user for a runtime permission. The Single emits {@link Optional#EMPTY} once the
 * permission is held and fails with {@link PermissionException} when the user refuses.
 */
public interface IPermissionApplyManager {
    /**
     * @param rationale shown before asking again after an earlier refusal
     * @param setting   shown after a refusal that the system no longer asks about; confirming
     *                  opens the app's system settings
     */
    Single<Optional> requestPermission(String permission, PermissionDialogInfo rationale, PermissionDialogInfo setting);

    /** Same as {@link #requestPermission}. */
    default Single<Optional> request(String permission, PermissionDialogInfo rationale, PermissionDialogInfo setting) {
        return requestPermission(permission, rationale, setting);
    }

    /** The texts of a permission dialog. */
    final class PermissionDialogInfo {
        public final String content;
        public final String cancel;
        public final String confirm;

        public PermissionDialogInfo(String content, String cancel, String confirm) {
            this.content = content;
            this.cancel = cancel;
            this.confirm = confirm;
        }
    }
}
