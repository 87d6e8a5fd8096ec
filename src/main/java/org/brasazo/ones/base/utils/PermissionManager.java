/*
 * Asks for a fixed list of runtime permissions one at a time on Android 6.0 and later.
 * chechPermissionFor23 starts with the first entry. checkSelfPermission either requests a missing
 * permission and stops, or passes a granted one to chechNextPermission, which moves to the next
 * entry in list order. The chain only continues past a requested permission when
 * chechNextPermission is called again with that permission. PERMISSION_REQUEST_CODE identifies
 * these requests.
 */
package org.brasazo.ones.base.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

import org.brasazo.ones.base.activity.BaseActivity;

public class PermissionManager {

    public static final int PERMISSION_REQUEST_CODE = 0x21;

    private static PermissionManager instance;

    /**
     * Lazy creation without a lock; two threads calling this at once could each build an instance.
     */
    public static PermissionManager instance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    /**
     * List order is the order in which the user is prompted.
     */
    private ArrayList<String> permissions = new ArrayList<>();

    private PermissionManager() {
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.READ_SMS);
        permissions.add(Manifest.permission.RECEIVE_SMS);
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.SEND_SMS);
        permissions.add(Manifest.permission.CALL_PHONE);
        permissions.add(Manifest.permission.READ_CONTACTS);
        permissions.add(Manifest.permission.WRITE_CONTACTS);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void chechPermissionFor23(BaseActivity mActivity) {
        // Below Android 6.0 permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkSelfPermission(mActivity, permissions.get(0));
        }
    }

    private void checkSelfPermission(BaseActivity mActivity, String permission) {
        if (ContextCompat.checkSelfPermission(mActivity,
                permission)
                != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous; this returns at once, and the chain waits here.
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{permission},
                    PERMISSION_REQUEST_CODE);
        } else {
            // Granted permissions recurse straight into the next one, so a run of granted entries
            // is walked in one call until the first missing permission or the end.
            chechNextPermission(mActivity, permission);
        }
    }

    public void chechNextPermission(BaseActivity mActivity, String permission) {
        // A permission not in the list gives index -1, so index + 1 is 0 and the chain restarts at
        // CAMERA. For the last entry, index 11 gives 12 < 12, which is false, so the chain stops.
        int index = permissions.indexOf(permission);
        if ((index + 1) < permissions.size()) {
            String nextPermission = permissions.get(index + 1);
            checkSelfPermission(mActivity, nextPermission);
        }
    }
}
