/*
 * Requests runtime permissions behind an explanatory two-button dialog. initPermission checks
 * whether a permission is held and, if not, shows the dialog. Confirming calls req, which either
 * opens the all-files access settings screen (write external storage on Android 11 and up) or
 * issues the standard permission request. Results come back later through the Activity's
 * onActivityResult with MANAGE_REQUESTQODE or onRequestPermissionsResult with the caller's code,
 * where hasAllPermissionsGranted can check the grant array. checkAndRequestPermission requests a
 * batch of missing permissions directly, without the dialog.
 */
package com.qualevio.luxmeter.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.view.LuxCommonDialog;

import java.util.ArrayList;
import java.util.List;

public class LuxPermissionUtil {

    /**
     * Request code for the all-files access settings screen; on that path the caller's requestCode
     * is not used.
     */
    public static final int MANAGE_REQUESTQODE   = 1000;


    /**
     * msgid is a string resource id for the dialog text. Back, an outside tap or the cancel button
     * all dismiss the dialog without issuing any request.
     */
    public static void showPermissionDialog(final Context context, int msgid, final String permission, final int requestCode){
        final LuxCommonDialog commonDialog = new LuxCommonDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.two_button_dialog,null);
        Button confirm_button = view.findViewById(R.id.confirm_button);
        View cancel_button = view.findViewById(R.id.cancel_button);
        TextView main_text = view.findViewById(R.id.main_text);
        main_text.setText(msgid);
        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
                req( context , permission, requestCode);
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
        commonDialog.setContentView(view);
        commonDialog.setCanceledOnTouchOutside(true);
        commonDialog.setCancelable(true);
        commonDialog.show();
    }

    /**
     * True means the permission is already held; false means the dialog was shown and any grant
     * arrives asynchronously later.
     */
    public static boolean initPermission(final Context context,int msgid, final String permission,  final int requestCode){
        // On Android 11 (API 30) and up, write external storage is treated as the all-files access
        // grant and checked with isExternalStorageManager instead of the runtime permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            if (!Environment.isExternalStorageManager()) {
                showPermissionDialog(context,msgid,permission, requestCode);
                return false;
            }
            return true;
        } else {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog(context,msgid,permission, requestCode);
                return false;
            }
            return true;
        }

    }


    /**
     * context must be an Activity, since both branches cast it to start the request.
     */
    private static void req(final Context context, final String permission, final int requestCode){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            Intent intent = new Intent( Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            ((Activity) context).startActivityForResult(intent, MANAGE_REQUESTQODE);
        } else {
            ActivityCompat.requestPermissions(
                    (Activity)context,
                    new String[]{permission},
                    requestCode
            );
        }
    }


    /**
     * An empty array yields true, as does any array with no PERMISSION_DENIED entry.
     */
    public static boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查是否拥有指定的所有权限
     */
    public static boolean checkAndRequestPermission(Context context ,String[] need_permissions) {
        // Collects only the permissions not yet granted so the system request lists just those;
        // with none missing it returns true without requesting.
        List<String> needPermissionList = new ArrayList<>();
        for (int i = 0; i < need_permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, need_permissions[i]) !=
                    PackageManager.PERMISSION_GRANTED) {
                needPermissionList.add(need_permissions[i]);
            }
        }
        if (needPermissionList.size() != 0) {
            String[] needPermissions = new String[needPermissionList.size()];
            needPermissionList.toArray(needPermissions);
            // Uses the fixed request code 0, so results arrive in the Activity's
            // onRequestPermissionsResult under that code.
            ActivityCompat.requestPermissions((Activity)context, needPermissions, 0);
            return false;
        } else {
            return true;
        }
    }
}
