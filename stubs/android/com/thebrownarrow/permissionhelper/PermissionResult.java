package com.thebrownarrow.permissionhelper;

/**
 * Stand-in for the permission helper library's PermissionResult: the answer to
 * ActivityManagePermission.askCompactPermissions.
 */
public interface PermissionResult {

    void permissionGranted();

    void permissionDenied();

    /** A permission was denied with "don't ask again" (no rationale to show). */
    void permissionForeverDenied();
}
