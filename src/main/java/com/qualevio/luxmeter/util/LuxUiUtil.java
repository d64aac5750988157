/*
 * Static helpers for the screens: dp, sp and px conversion, date text for display and file names,
 * storage paths, bitmap creation and recycling, runtime permission requests, media content URIs,
 * and the clickable agreement text. No state is kept between calls, and each method works only
 * from its arguments and the Context it is given. setTextClick builds the agreement text and calls
 * appendLink twice, once for each span that opens LuxSimpleWebView.
 */
package com.qualevio.luxmeter.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.qualevio.luxmeter.R;
import com.qualevio.luxmeter.ui.LuxSimpleWebView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LuxUiUtil {

    public static int dp2px(Context context, float dp) {
        // applyDimension multiplies by the display density and the cast truncates; e.g. 10dp at
        // density 2.75 is 27.5 and is returned as 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int sp2px(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int px2dp(Context context, float px) {
        // Adding 0.5 before truncating rounds to the nearest value for positive px; e.g. 100px at
        // density 3 is 33.33 + 0.5 and is returned as 33.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String formatDateTime(long time) {
        // A new SimpleDateFormat is made on each call, in the default locale and time zone; time
        // is in epoch milliseconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    public static String formatDate_name(long time) {
        // Produces eight date digits, an underscore and six time digits, a form with no spaces or
        // colons that can be used in file names.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date(time));
    }

    /**
     * 外部存储根目录，不可用时为缓存目录
     */
    public static String getSdPath(Context context) {
        // The external root is used when storage is mounted or when it is built in; only removable
        // storage that is not mounted falls back to the app cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * Android Q起为应用专属外部目录
     */
    public static String getAppSdPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        // From Android Q on, the app-specific external directory is used when it is available;
        // otherwise getSdPath decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && dir != null) {
            return dir.getAbsolutePath();
        }
        return getSdPath(context);
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Uses the same lookup by name as the navigation bar helper and gives 0 when the platform
        // has no such dimension.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 渠道名，来自清单的UMENG_CHANNEL
     */
    public static String getChannelName(Context context) {
        try {
            // GET_META_DATA is needed for metaData to be filled in; null is returned when there is
            // no meta-data bundle, when the key is missing, or when the package is not found.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isStringNull(String str) {
        // Strings of only whitespace count as empty, e.g. "  " gives true.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isListNull(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isBitmapNotNull(Bitmap bitmap) {
        // A recycled bitmap is treated like null, so clearBmp never recycles the same bitmap
        // twice.
        return bitmap != null && !bitmap.isRecycled();
    }

    public static void clearBmp(Bitmap bitmap) {
        if (isBitmapNotNull(bitmap)) {
            bitmap.recycle();
        }
    }

    public static Bitmap createBitmap(int width, int height) {
        // ARGB_8888 takes four bytes per pixel, e.g. 100 by 100 takes 40000 bytes.
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap getBitmap(String path) {
        if (isStringNull(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inMutable makes the decoded bitmap editable, so it can back a Canvas; decodeFile gives
        // null when the file cannot be decoded.
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    public static int getWidth(View view) {
        // Measuring with UNSPECIFIED on both axes gives the width the view wants before layout,
        // ignoring any limit from its parent.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    /**
     * 由海拔(米)估算大气压
     */
    public static String getAtmos(double altitude) {
        // Barometric formula with 101.325 kPa at sea level; e.g. 1000 m gives 101.325 ×
        // 0.97744^5.25588, about 89.9 kPa.
        double kpa = 101.325 * Math.pow(1 - 2.25577e-5 * altitude, 5.25588);
        // One decimal place followed by kPa; the default locale decides the decimal mark.
        return String.format(Locale.getDefault(), "%.1fkPa", kpa);
    }

    /**
     * 权限都已授予时返回true，否则以请求码0申请
     */
    public static boolean checkAndRequestPermission(Context context, String[] permissions) {
        List<String> lackedPermission = new ArrayList<>();
        for (String permission : permissions) {
            // Only permissions not yet granted are collected, so the request below asks for just
            // those.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                lackedPermission.add(permission);
            }
        }
        if (lackedPermission.isEmpty()) {
            return true;
        }
        // The context must be an Activity or the cast throws; the answer comes to that Activity's
        // onRequestPermissionsResult with request code 0.
        ActivityCompat.requestPermissions((Activity) context, lackedPermission.toArray(new String[0]), 0);
        return false;
    }

    public static boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty array gives true, since no result is a denial.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean initPermission(Activity activity, String permission) {
        return initPermission(activity, permission, 0);
    }

    public static boolean initPermission(Activity activity, String permission, int requestCode) {
        // Gives true at once when already granted; otherwise it starts the request and returns
        // false, so the caller must wait for the permission callback.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // Finds the MediaStore image row whose DATA column equals the file's absolute path.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            // The row id is appended to the images content URI, giving a URI of the form
            // .../images/media/<id>.
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        }
        if (cursor != null) {
            cursor.close();
        }
        // A file with no MediaStore row is shared through a FileProvider with this authority,
        // which has to match a provider declared in the manifest.
        return FileProvider.getUriForFile(context, "com.qualevio.luxmeter.fileprovider", imageFile);
    }

    /**
     * 协议弹窗文字，用户协议与隐私政策可点击打开
     */
    public static void setTextClick(final Context context, TextView textView) {
        // The text is put together as intro, link, the "and" text, link and ending, with single
        // spaces between the parts.
        SpannableStringBuilder builder = new SpannableStringBuilder(context.getString(R.string.protoco_intro));
        builder.append(" ");
        appendLink(context, builder, R.string.str_protoco, "http://docs.example/ql/luxmeter_user.html");
        builder.append(" ").append(context.getString(R.string.protoco_and)).append(" ");
        appendLink(context, builder, R.string.str_secret, "http://docs.example/ql/luxmeter_secret.html");
        builder.append(" ").append(context.getString(R.string.protoco_end));
        textView.setText(builder);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void appendLink(final Context context, SpannableStringBuilder builder, int strId, final String url) {
        // start is read before the append, so the span covers exactly the appended link text.
        int start = builder.length();
        builder.append(context.getString(strId));
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, LuxSimpleWebView.class);
                // The page to show is passed to LuxSimpleWebView in the "url" extra.
                intent.putExtra("url", url);
                context.startActivity(intent);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
