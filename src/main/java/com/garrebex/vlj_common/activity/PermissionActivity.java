/*
 * Runs runtime permission requests for the names passed in the "permissions" string-list extra and
 * returns a PermissionResult to the caller through setResult. onCreate gives every name state 1
 * and calls checkPermissions(true). That call either requests one permission under request code
 * 111 or sends the result at once. The system answer arrives in onRequestPermissionsResult, which
 * updates permissionStates, keeps a per-permission denial count in the "wordbook"
 * SharedPreferences and calls checkPermissions(false) to finish. Below API 23 the activity
 * finishes with RESULT_OK and no result extra.
 */
package com.garrebex.vlj_common.activity;

import android.support.v4.content.ContextCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.SimpleArrayMap;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class PermissionActivity extends FragmentActivity {
    /**
     * Names read from the launching intent; their order decides which one checkPermissions
     * requests first.
     */
    public ArrayList<String> permissions;
    /** Per permission: 1 = still to request, 0 = granted, 2 = denied again after an earlier denial */
    public SimpleArrayMap<String, Integer> permissionStates;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runtime permissions exist from API 23; on earlier platforms the caller gets RESULT_OK
        // with no data, and permissions stays null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        Intent intent = getIntent();
        permissions = intent.getStringArrayListExtra("permissions");
        permissionStates = new SimpleArrayMap<>();
        for (String permission : permissions) {
            permissionStates.put(permission, 1);
        }
        checkPermissions(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers for other request codes are ignored; 111 matches the code passed to
        // requestPermissions in checkPermissions.
        if (requestCode != 111) {
            return;
        }
        // With no answered permission, the states are sent as they stand and the denial counter is
        // not touched.
        if (permissions.length == 0) {
            checkPermissions(false);
            return;
        }
        boolean delFlg = true;
        // Only permissions[0] is examined, since checkPermissions requests a single permission per
        // call.
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            boolean shouldShowFlg;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                shouldShowFlg = shouldShowRequestPermissionRationale(permissions[0]);
            } else {
                shouldShowFlg = false;
            }
            // When the system would still show a rationale, the state stays 1 and the denial
            // counter is cleared below.
            if (shouldShowFlg) {
                Log.v("test", "type1");
                checkPermissions(false);
            } else {
                Log.v("test", "type2");
                int targetSdkVersion;
                PackageManager pm = this.getPackageManager();
                try {
                    targetSdkVersion = pm.getApplicationInfo(this.getPackageName(), 0).targetSdkVersion;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    targetSdkVersion = -1;
                }
                // If the target SDK could not be read, -1 falls to the else branch, which sends
                // the result and clears the counter.
                if (targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (targetSdkVersion >= Build.VERSION_CODES.M) {
                        // Count denials; a repeated denial is recorded with state 2
                        delFlg = false;
                        final String key = "permission_denied_count_of." + permissions[0];
                        SharedPreferences sharedPref = getSharedPreferences("wordbook", MODE_PRIVATE);
                        int deniedCount = sharedPref.getInt(key, 0);
                        // Example: the first denial without a rationale reads 0, leaves state 1
                        // and stores 1; the next such denial reads 1, sets state 2 and stores 2.
                        if (deniedCount > 0) {
                            permissionStates.put(permissions[0], 2);
                        }
                        // Stopping at Integer.MAX_VALUE keeps the stored count from wrapping to a
                        // negative value, which would fail the greater-than-zero test.
                        if (deniedCount < Integer.MAX_VALUE) {
                            // commit writes synchronously, so the count is stored before
                            // checkPermissions finishes the activity.
                            sharedPref.edit().putInt(key, deniedCount + 1).commit();
                        }
                        checkPermissions(false);
                    }
                } else {
                    checkPermissions(false);
                }
            }
        } else {
            Log.v("test", "type3");
            // A granted answer marks state 0, and the counter is cleared afterwards because delFlg
            // stays true.
            permissionStates.put(permissions[0], 0);
            checkPermissions(false);
        }
        // The denial counter is cleared on every answered path except the API 23+ counting branch above.
        if (delFlg) {
            final String key = "permission_denied_count_of." + permissions[0];
            SharedPreferences sharedPref = getSharedPreferences("wordbook", MODE_PRIVATE);
            sharedPref.edit().remove(key).commit();
        }
    }

    /**
     * requestPermissions needs API 23; callers reach this only after onCreate has passed its
     * version check.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void checkPermissions(boolean isFirst) {
        // With isFirst false the result is sent straight away, which is how every answer path ends
        // the activity.
        if (isFirst) {
            boolean isPass = true;
            // Only the first permission still to request is handled per call
            for (String permission : permissions) {
                if (permissionStates.get(permission) != 1) {
                    continue;
                }
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{permission}, 111);
                    isPass = false;
                    break;
                } else {
                    // An already granted permission is marked 0 and the loop stops, so the result
                    // is sent without showing a dialog.
                    permissionStates.put(permission, 0);
                    break;
                }
            }
            if (!isPass) return;
        }
        sendResult();
    }

    public final void sendResult() {
        Intent intent = new Intent();
        PermissionResult permissionResult = new PermissionResult();
        // Only the entry at index 0 of permissionStates is reported, so callers receive one
        // permission and its state code.
        permissionResult.permission = permissionStates.keyAt(0);
        permissionResult.result = permissionStates.get(permissionResult.permission);
        // Callers must read the extra under this exact key.
        intent.putExtra("permisson_result", permissionResult);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Serializable so it can travel as an intent extra; result carries one of the state codes kept
     * in permissionStates.
     */
    public static class PermissionResult implements Serializable {
        public String permission;
        public int result;
    }
}
