/*
 * Checks PermissionManager's runtime-permission flow under Robolectric: which permissions a
 * request actually asks for, which request code it uses, and the alert shown after a denial.
 * handleDenied takes no activity, so setUp points UnityPlayer.currentActivity at the test
 * activity, where the dialog is expected. Pressing the alert's positive button must request the
 * denied permissions again.
 */
package com.zalmetec.radteamsdk.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // handleDenied is given no activity; this static field is the activity its alert is
        // expected on.
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void requestAsksOnlyForMissingPermissions() {
        // READ_PHONE_STATE is already granted, so of the two permissions passed, only RECORD_AUDIO
        // should be requested.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PermissionManager.requestRuntimePermissions(activity, new String[]{
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE});
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A multi-permission request uses MULTIPLE_REQUEST_PERMISSION, while the single request
        // below uses SINGLE_REQUEST_PERMISSION.
        assertEquals(PermissionManager.MULTIPLE_REQUEST_PERMISSION, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
    }

    @Test
    public void denialShowsAlertNamingThePermissions() {
        PermissionManager.requestRuntimePermission(activity, Manifest.permission.RECORD_AUDIO);
        assertEquals(PermissionManager.SINGLE_REQUEST_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);
        // With two denied permissions, the message lists their display strings joined by ", " in
        // the order given.
        PermissionManager.handleDenied(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        String text = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.contains(PermissionManager.getString(activity, "permission_RECORD_AUDIO") + ", "
                + PermissionManager.getString(activity, "permission_WRITE_EXTERNAL_STORAGE")));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-looper work, so the dismissal and the new request happen before the
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        // try again asks for the denied permissions once more
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
