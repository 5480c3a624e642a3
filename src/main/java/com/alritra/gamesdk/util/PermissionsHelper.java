/*
 * Checks runtime permissions and runs a request flow for them on API 23 and above.
 * checkAndRequestPermissions gets the missing entries from getDeniedPermissions. It then uses the
 * shared isFirstEnter flag and shouldShowRequestPermissionRationale to choose between asking the
 * system again and showing showTipsDialog, which either exits the process or opens this app's
 * settings page. Below API 23 both checks treat every permission as granted, because the
 * per-permission tests sit inside the SDK_INT guard. The request path casts the Context to
 * Activity, so callers must pass an Activity.
 */
package com.alritra.gamesdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

public class PermissionsHelper {

    public static final int REQUEST_CODE_PERMISSIONS = 98;
    /**
     * Process-wide flag shared by every caller. The first call that finds denied permissions asks
     * the system without looking at the rationale state and clears this flag. Nothing in this
     * class sets it back to true.
     */
    public static boolean isFirstEnter = true;

    /**
     * Returns true only if every permission is granted, and stops at the first one that is not; an
     * empty array returns true. Apps targeting API 23+ use the plain self-permission check, and
     * older-target apps go through PermissionChecker.
     */
    public static boolean checkPermissions(Context context, String[] permissions) {
        boolean havePermissions = true;
        for (String permission : permissions) {
            boolean havePermission = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        havePermission = false;
                    }
                } else if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                    havePermission = false;
                }

            }
            if (!havePermission) {
                havePermissions = false;
                break;
            }
        }
        return havePermissions;
    }

    /**
     * Returns true only when nothing is missing; otherwise it prompts or shows the dialog and
     * returns false, so the outcome arrives later. Example: on the first call with CAMERA denied,
     * the system prompt appears; on a later call, CAMERA is asked again if its rationale is true,
     * otherwise the dialog appears.
     */
    public static boolean checkAndRequestPermissions(Context context, String permissions[], String messageOnDenial, int requestCode) {
        SDKLog.i("---checkAndRequestPermissions--");
        String[] deniedPermissions = getDeniedPermissions(context, permissions);
        SDKLog.i("deniedPermissions:" + deniedPermissions.length);
        if (deniedPermissions.length > 0) {
            if (isFirstEnter) {
                isFirstEnter = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((Activity) context).requestPermissions(deniedPermissions, requestCode);
                } else {
                    ActivityCompat.requestPermissions(((Activity) context), permissions, requestCode);
                }

                return false;
            } else if (shouldShowRequestPermissionRationale(context, deniedPermissions)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((Activity) context).requestPermissions(deniedPermissions, requestCode);
                } else {
                    ActivityCompat.requestPermissions(((Activity) context), permissions, requestCode);
                }
                return false;
            } else {
                showTipsDialog(context, messageOnDenial);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Returns false below API 23, and true only when all the given permissions report a rationale.
     */
    private static boolean shouldShowRequestPermissionRationale(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (String permission : permissions) {
            boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
            SDKLog.i("rationale" + rationale + "permission:" + permission);
            if (!rationale) {
                return false;
            }
        }
        return true;
    }

    public static void showTipsDialog(final Context context, String message) {
        // Back presses and outside taps cannot dismiss the dialog, so the user has to pick one of
        // the two buttons.
        new AlertDialog.Builder(context).setTitle("").setMessage(message).
                setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel ends the whole process, not just this screen.
                        System.exit(0);
                    }
                }).
                setPositiveButton("confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings(context);
                    }
                }).
                setCancelable(false).show();
    }

    private static void startAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points at this app's own details page in system settings.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * Keeps the not-granted subset in input order; for example, {CAMERA, RECORD_AUDIO} with CAMERA
     * granted yields {RECORD_AUDIO}. Below API 23 nothing is added, so the result is empty.
     */
    private static String[] getDeniedPermissions(Context context, String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                        deniedPermissions.add(permission);
                    }
                } else {
                    if (PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_DENIED) {
                        deniedPermissions.add(permission);
                    }
                }
            }
        }
        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }
}
