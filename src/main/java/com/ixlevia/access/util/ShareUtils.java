package com.ixlevia.access.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.ixlevia.access.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {
    /**
     * Share type codes for send; any other value sends an intent with no payload and no MIME type.
     */
    public static final int SHARE_TYPE_TEXT_LINK = 0x01;
    public static final int SHARE_TYPE_IMAGE = 0x02;
    public static final int SHARE_TYPE_VIDEO = 0x03;
    public static final int SHARE_TYPE_FILE = 0X04;

    /**
     * objectId is the text itself for SHARE_TYPE_TEXT_LINK and a file path for the other types. A
     * failed URI lookup leaves a null stream extra. If the target app is absent, startActivity
     * throws ActivityNotFoundException, which is not caught here.
     */
    public static void send(Context context, int shareType, String objectId) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        if (shareType == SHARE_TYPE_TEXT_LINK) {
            intent.putExtra(Intent.EXTRA_TEXT, objectId);
            intent.setType("text/*");
        } else if (shareType == SHARE_TYPE_IMAGE) {
            intent.putExtra(Intent.EXTRA_STREAM, getFileUri(context, objectId));
            intent.setType("image/*");
        } else if (shareType == SHARE_TYPE_VIDEO) {
            intent.putExtra(Intent.EXTRA_STREAM, getFileUri(context, objectId));
            intent.setType("video/*");
        } else if (shareType == SHARE_TYPE_FILE) {
            intent.putExtra(Intent.EXTRA_STREAM, getFileUri(context, objectId));
            intent.setType("application/*");
        }

        // Fixing the receiver by package and class means the system shows no chooser.
        ComponentName comp = new ComponentName("com.tencent.wework", "com.tencent.wework.launch.AppSchemeLaunchActivity");
        intent.setComponent(comp);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        context.startActivity(intent);
    }

    /**
     * Returns null on any failure. One case is a path outside those the provider exposes, for
     * which FileProvider.getUriForFile throws IllegalArgumentException.
     */
    private static Uri getFileUri(Context context, String path) {
        try {
            File file = new File(path);
            Uri uri = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(file);
            } else {
                // The authority must match a FileProvider declared in the app manifest, or
                // getUriForFile throws.
                uri = FileProvider.getUriForFile(context, "com.ixlevia.access.provider", file);
            }
            LogHelper.d("uri : " + uri);
            return uri;
        } catch (Exception e) {
            LogHelper.d("exception : " + e.getLocalizedMessage());
        }
        return null;
    }

    public static List<ResolveInfo> getShareSinglePictureApps(Context context) {
        List<ResolveInfo> shareApps = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");
        PackageManager pm = context.getPackageManager();
        shareApps = pm.queryIntentActivities(intent, 0);
        return shareApps;
    }

    /**
     * Only the first URI is attached, because ACTION_SEND carries one stream; any further entries
     * in uriList are ignored.
     */
    private static Intent shareDataIntent(List<Uri> uriList) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
        intent.setType("image/*");
        return intent;
    }

    /**
     * Share promoted picture
     *
     * @param context
     */
    public static void sharePromotedPic(final Context context) {
        // Times the picture preparation and logs the elapsed milliseconds as a warning.
        long tt = System.currentTimeMillis();
        List<Uri> uriList = getSharePicUrl(context);
        LogHelper.w("getSharePicUrl : " + (System.currentTimeMillis() - tt));
        List<ResolveInfo> resolveInfoList = getShareSinglePictureApps(context);
        // Without a picture there is nothing to offer.
        if (!resolveInfoList.isEmpty() && !uriList.isEmpty()) {
            List<Intent> targetShareIntents = new ArrayList<Intent>();
            for (ResolveInfo resolveInfo : resolveInfoList) {
                Intent itShare = shareDataIntent(uriList);
                String packageName = resolveInfo.activityInfo.packageName;
                String className = resolveInfo.activityInfo.name;
                // Target each sharing app explicitly, WeChat first
                itShare.setComponent(new ComponentName(packageName, className));
                if ("com.tencent.mm".equals(packageName)) {
                    targetShareIntents.add(0, itShare);
                } else {
                    targetShareIntents.add(itShare);
                }
            }

            // The last intent becomes the chooser's main target, so no app is listed twice.
            // Example: apps A and B plus the preferred package P give the list [P, A, B]; B is
            // removed as the target, and P and A go into the initial intents.
            Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(targetShareIntents.size() - 1), "分享到");
            if (chooserIntent == null) {
                return;
            }

            // Offer the remaining apps in the chooser as well
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
            try {
                context.startActivity(chooserIntent);
            } catch (Exception e) {
                // The Toast uses the application context, so it does not depend on the caller
                // being an Activity.
                Toast.makeText(context.getApplicationContext(), "无法找到分享的应用！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * get the url of picture to be shared
     *
     * @param context
     * @return
     */
    public static List<Uri> getSharePicUrl(Context context) {
        // Every Exception and Error is swallowed and the finally block always returns the list, so
        // any failure yields an empty list.
        List<Uri> uriPathList = new ArrayList<Uri>();
        try
        {
            File exterPath = context.getExternalFilesDir(null);
            // Falls back to the shared external storage root when app-specific external storage is
            // unavailable.
            if (exterPath == null || exterPath.getAbsolutePath().equals("")) {
                exterPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            }

            File file = new File(exterPath, "test.jpg");
            // Each call overwrites the same file; deleteOnExit only registers deletion for a
            // normal VM shutdown.
            file.deleteOnExit();
            Bitmap bitmapShare;
            // Context.getDrawable exists from API 21, so this check uses it only where it exists.
            // If the icon is not a BitmapDrawable, the cast throws and the result is an empty
            // list.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                BitmapDrawable bd = (BitmapDrawable) context.getResources().
                        getDrawable(R.mipmap.ic_launcher);
                bitmapShare = bd.getBitmap();
            } else {
                BitmapDrawable bd = (BitmapDrawable) context.getDrawable(R.mipmap.ic_launcher);
                bitmapShare = bd.getBitmap();
            }

            try (FileOutputStream out = new FileOutputStream(file)) {
                // JPEG quality 32 of 100 keeps the file small at some cost in detail.
                bitmapShare.compress(Bitmap.CompressFormat.JPEG, 32, out);
            }
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                uriPathList.add(Uri.fromFile(file));
            } else {
                String stringUri = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        file.getAbsolutePath(), "/storage/emulated/0/DCIM/Camera/test.jpg", null);
                uriPathList.add(Uri.parse(stringUri));
            }
        }
        catch (Exception | Error e)
        {
        }
        finally
        {
            return uriPathList;
        }
    }
}
