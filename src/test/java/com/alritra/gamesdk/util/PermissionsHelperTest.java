/*
 * Walks PermissionsHelper through a microphone request under Robolectric. The first call requests
 * the permission. While the system says a rationale should be shown, each call requests again.
 * Once it says no rationale after a first ask, a dialog with the given message is shown instead,
 * and its positive button opens the app's settings page. Once the permission is granted, both
 * checks answer true.
 */
package com.alritra.gamesdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsHelperTest {
    private static final String MIC = Manifest.permission.RECORD_AUDIO;
    private static final String[] PERMS = {MIC};

    @Test
    public void asksFirstThenOnRationaleThenShowsSettingsDialogAndAnswersTrueOnceGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // isFirstEnter is static state shared across the process. It is set here so the first call
        // takes the first-request path whatever ran before.
        PermissionsHelper.isFirstEnter = true;
        assertFalse(PermissionsHelper.checkPermissions(activity, PERMS));

        assertFalse(PermissionsHelper.checkAndRequestPermissions(activity, PERMS, "need mic", 7));
        assertArrayEquals(PERMS, shadow.getLastRequestedPermission().requestedPermissions);
        assertEquals(7, shadow.getLastRequestedPermission().requestCode);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(MIC, true);
        // A rationale to show means the user can still be asked, so the request is made again with
        // the new code 8 and no dialog appears.
        assertFalse(PermissionsHelper.checkAndRequestPermissions(activity, PERMS, "need mic", 8));
        assertEquals(8, shadow.getLastRequestedPermission().requestCode);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(MIC, false);
        // With no rationale after the first ask, no new request is made (the last code stays 8),
        // and the dialog carries the message passed in.
        assertFalse(PermissionsHelper.checkAndRequestPermissions(activity, PERMS, "need mic", 9));
        assertEquals(8, shadow.getLastRequestedPermission().requestCode);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("need mic", shadowOf(dialog).getMessage().toString());
        shadow.clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs anything the click posted to the main looper before the started activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadow.getNextStartedActivity().getAction());

        shadowOf(activity.getApplication()).grantPermissions(MIC);
        assertTrue(PermissionsHelper.checkPermissions(activity, PERMS));
        assertTrue(PermissionsHelper.checkAndRequestPermissions(activity, PERMS, "need mic", 10));
    }
}
