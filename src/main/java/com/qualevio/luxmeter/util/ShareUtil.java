/*
 * Static helpers that send an image or text to a fixed QQ or WeChat activity using ACTION_SEND.
 * Each helper first asks checkPackInfo whether the target package is installed and shows a toast
 * instead when it is not. The image helpers choose the URI type by SDK level: a file URI below N;
 * a FileProvider URI for QQ; a MediaStore gallery copy for WeChat on N and N_MR1; and LuxUiUtil's
 * content URI for WeChat friends above N_MR1. Every intent that is sent is wrapped in a chooser.
 */
package com.qualevio.luxmeter.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.qualevio.luxmeter.R;

import java.io.File;
import java.io.FileNotFoundException;

public class ShareUtil {

    /**
     * 分享图片至QQ
     */
    public static void shareForQQ(Context mContext, String imgPath) {
        // Package and activity pair; setComponent below makes the intent explicit for that
        // activity.
        String pacStr = "com.tencent.mobileqq";
        String actStr = "com.tencent.mobileqq.activity.JumpActivity";
        if (checkPackInfo(mContext, pacStr)) {
            //mobile QQ 已安装
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(mContext, "com.qualevio.luxmeter.fileprovider", new File(imgPath));
            } else {
                uri = Uri.fromFile(new File(imgPath));
            }
            share.putExtra(Intent.EXTRA_STREAM, uri);
            ComponentName comp = new ComponentName(pacStr, actStr);
            share.setComponent(comp);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mContext.startActivity(Intent.createChooser(share, "Share"));

        } else {
            Toast.makeText(mContext, R.string.pac_qq, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享文字至QQ
     */
    public static void shareForQQText(Context mContext, String shareText) {
        String pacStr = "com.tencent.mobileqq";
        String actStr = "com.tencent.mobileqq.activity.JumpActivity";
        if (checkPackInfo(mContext, pacStr)) {
            Intent share_intent = new Intent();
            share_intent.setType("text/plain");//纯文本
            share_intent.setAction(Intent.ACTION_SEND);
            share_intent.putExtra(Intent.EXTRA_TEXT, shareText);
            // setClassName is equivalent to setComponent with the same pair.
            share_intent.setClassName(pacStr, actStr);
            share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mContext.startActivity(Intent.createChooser(share_intent, "Share"));

        } else {

            Toast.makeText(mContext, R.string.pac_qq, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 分享图片至微信朋友圈
     */
    public static void shareWechatMoment(Context mContext, String imgPath) {
        // The whole body is guarded, so any failure, including from startActivity, is only logged
        // and the user sees nothing.
        try {
            String pacStr = "com.tencent.mm";
            String actStr = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
            if (checkPackInfo(mContext, pacStr)) {
                Intent intent = new Intent();
                ComponentName comp = new ComponentName(pacStr, actStr);
                intent.setComponent(comp);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/*");

                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        // Copies the image into the shared gallery under the title "pangu" and
                        // shares the returned content URI, so each share adds a new gallery entry.
                        // If insertImage returns null, Uri.parse throws and the outer catch logs
                        // it.
                        uri = Uri.parse(MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                                new File(imgPath).getAbsolutePath(), "pangu", null));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // A missing file leaves EXTRA_STREAM set to null.
                        uri = null;
                    }
                } else {
                    uri = Uri.fromFile(new File(imgPath));
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);

                // setFlags replaces all flags set earlier on this intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(Intent.createChooser(intent, "Share"));

            } else {
                // A literal message is used here rather than a string resource.
                Toast.makeText(mContext, "您需要安装微信客户端", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 分享文字至微信朋友圈
     */
    public static void shareForWechatMomentText(Context mContext, String shareText) {

        String pacStr = "com.tencent.mm";
        String actStr = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
        if (checkPackInfo(mContext, pacStr)) {
            Intent share_intent = new Intent();
            share_intent.setType("text/plain");//纯文本
            share_intent.setAction(Intent.ACTION_SEND);
            share_intent.putExtra(Intent.EXTRA_TEXT, shareText);
            share_intent.setClassName(pacStr, actStr);
            share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mContext.startActivity(Intent.createChooser(share_intent, "Share"));

        } else {

            Toast.makeText(mContext, R.string.pac_qq, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享图片至微信好友
     */
    public static void shareForWechat(Context mContext, String imgPath) {

        String pacStr = "com.tencent.mm";
        String actStr = "com.tencent.mm.ui.tools.ShareImgUI";
        if (checkPackInfo(mContext, pacStr)) {

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            Uri uri = null;
            // Three ranges apply. Above N_MR1 (API 26+) LuxUiUtil supplies the URI; API 24–25 use
            // a gallery copy; older versions use a file URI. Example: API 25 takes the middle
            // branch.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                uri = LuxUiUtil.getImageContentUri(mContext, new File(imgPath));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    uri = Uri.parse(MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                            new File(imgPath).getAbsolutePath(), "pangu", null));
                } catch (FileNotFoundException e) {
                    // On failure uri stays null and a null stream is shared.
                    e.printStackTrace();
                }
            } else {
                uri = Uri.fromFile(new File(imgPath));
            }
            // These grant flags persist because nothing later calls setFlags on this intent.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setClassName(pacStr, actStr);

            // The chooser title here is "Select", unlike the other helpers.
            mContext.startActivity(Intent.createChooser(share, "Select"));

        } else {
            Toast.makeText(mContext, R.string.pac_wechat, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享文字至微信好友
     */
    public static void shareForWechatText(Context mContext, String shareText) {
        String pacStr = "com.tencent.mm";
        String actStr = "com.tencent.mm.ui.tools.ShareImgUI";
        if (checkPackInfo(mContext, pacStr)) {
            Intent share_intent = new Intent();
            share_intent.setType("text/plain");//纯文本
            share_intent.setAction(Intent.ACTION_SEND);
            share_intent.putExtra(Intent.EXTRA_TEXT, shareText);
            share_intent.setClassName(pacStr, actStr);
            share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mContext.startActivity(Intent.createChooser(share_intent, "Share"));

        } else {
            Toast.makeText(mContext, R.string.pac_wechat, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断QQ或微信客户端是否已安装
     */
    public static boolean checkPackInfo(Context mContext, String packname) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed. It
            // is caught, packageInfo stays null and the method returns false.
            packageInfo = mContext.getPackageManager().getPackageInfo(packname, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

}
