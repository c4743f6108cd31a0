package com.thebrownarrow.permissionhelper;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the permission helper library's ActivityManagePermission: an AppCompatActivity
 * that asks Android for the permissions not yet granted and reports the outcome.
 */
public class ActivityManagePermission extends AppCompatActivity {

    private static final int REQUEST_CODE = 77;

    private PermissionResult permissionResult;

    public void askCompactPermissions(String[] permissions, PermissionResult result) {
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        if (notGranted.isEmpty()) {
            result.permissionGranted();
            return;
        }
        permissionResult = result;
        ActivityCompat.requestPermissions(this, notGranted.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE || permissionResult == null) {
            return;
        }
        PermissionResult result = permissionResult;
        permissionResult = null;

        boolean allGranted = grantResults.length > 0;
        boolean foreverDenied = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    foreverDenied = true;
                }
            }
        }
        if (allGranted) {
            result.permissionGranted();
        } else if (foreverDenied) {
            result.permissionForeverDenied();
        } else {
            result.permissionDenied();
        }
    }
}
