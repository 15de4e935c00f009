/*
 * Checks Android runtime permissions against the current Unity activity and asks the system only
 * for those not yet granted, using request code 0 for one permission and 1 for a list.
 * handleDenied logs the denied permissions, builds a message from string resources looked up by
 * name, and shows a dialog whose button asks again for the same list. The static context is saved
 * by each request method and read later for resource lookups, so a request must happen before
 * handleDenied.
 */
package com.zalmetec.radteamsdk.commons;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

  public static final int SINGLE_REQUEST_PERMISSION = 0;
  public static final int MULTIPLE_REQUEST_PERMISSION = 1;
  private static Context context;

  public static void requestRuntimePermissions(Context context) {
    PermissionManager.context = context;
    requestRuntimePermissions(context, new String[]{});
  }

  public static void requestRuntimePermission(Context context, String permission) {
    PermissionManager.context = context;
    // No request is made when the permission is already granted, so no permission result arrives
    // for this call.
    if (!hasPermission(permission)) {
      UnityPlayer.currentActivity.requestPermissions(new String[]{permission}, SINGLE_REQUEST_PERMISSION);
    }
  }

  public static void requestRuntimePermissions(Context context, String[] permissions) {
    PermissionManager.context = context;
    List<String> missing = new ArrayList<String>();
    for (String permission : permissions) {
      if (!hasPermission(permission)) {
        missing.add(permission);
      }
    }
    // If every permission is already granted, or the array is empty, nothing is requested and no
    // result arrives.
    if(!missing.isEmpty()){
      UnityPlayer.currentActivity.requestPermissions(missing.toArray(new String[missing.size()]),
              MULTIPLE_REQUEST_PERMISSION);
    }
  }

  public static boolean hasPermission(String permission) {
    return (UnityPlayer.currentActivity.getApplicationContext().checkCallingOrSelfPermission(permission)
            == PackageManager.PERMISSION_GRANTED);
  }

  public static void handleGranted() {
    Log.i("Unity", "All Permission Granted.");
  }

  public static void handleDenied(List<String> permissionsDenied) {
    StringBuilder strBuilder = new StringBuilder();
    int i = 0;
    for (String permission : permissionsDenied) {
      // i++ is compared before it increments, so the separator goes before every entry except the
      // first; two denied permissions produce "A, B".
      if (i++ != 0) {
        strBuilder.append(", ");
      }
      strBuilder.append(mapString(permission));
    }
    Log.i("Unity", "Permission Denied:" + strBuilder.toString());
    // The permission_popup_content resource is the format string, and the joined names fill its
    // placeholder.
    String body = String.format(getString(context, "permission_popup_content"), strBuilder);
    ShowAlert(getString(context, "permission_popup_title"), body, permissionsDenied);
  }

  public static String getString(Context context, String name) {
    // getIdentifier returns 0 when no string resource has that name, and getString(0) then throws
    // Resources.NotFoundException.
    return context.getResources().getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
  }

  private static String mapString(String permission) {
    String name = null;
    switch (permission) {
      case Manifest.permission.RECORD_AUDIO:
        name = getString(context, "permission_RECORD_AUDIO");
        break;
      case Manifest.permission.WRITE_EXTERNAL_STORAGE:
        name = getString(context, "permission_WRITE_EXTERNAL_STORAGE");
        break;
      case Manifest.permission.READ_PHONE_STATE:
        name = getString(context, "permission_READ_PHONE_STATE");
        break;
    }
    return name;

  }

  private static void ShowAlert(String title, String message, final List<String> permissions) {

    final Activity activity = UnityPlayer.currentActivity;

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // Not cancelable, so the dialog only closes through the button, and the button asks again for
    // the denied permissions.
    AlertDialog alertDialog = builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(getString(context, "tryAgain"), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Goes through the list path, so the repeated request uses code 1 even when only one
        // permission was denied.
        requestRuntimePermissions(context, permissions.toArray(new String[0]));
      }
    }).create();
    alertDialog.show();
  }
}
