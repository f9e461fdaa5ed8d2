/*
 * The failure of the permission-request Single; it keeps the refused permission's name so callers
 * can tell which request failed.
 */
package com.calvenia.centralhub.services.permission;

/** The user refused a permission. */
public class PermissionException extends Exception {
    public final String permission;

    public PermissionException(String permission) {
        super("permission denied: " + permission);
        this.permission = permission;
    }
}
