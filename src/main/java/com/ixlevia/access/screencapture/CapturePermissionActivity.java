/*
 * Each launch runs one pass: onCreate asks for screen capture at once, onActivityResult turns a
 * grant into a MediaProjection, and capture mirrors the screen into an ImageReader until it
 * delivers the first frame. That frame is cropped, encoded and posted by recognize, whose reply
 * either fills the overlay or ends in fail. Every ending path finishes the activity, and the
 * projection and virtual display are released as soon as the frame is copied.
 */
package com.ixlevia.access.screencapture;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.blankj.utilcode.util.GsonUtils;
import com.ixlevia.access.data.PersonCardRespond;
import com.ixlevia.access.floatwindow.AddRemarkShowerView;
import com.ixlevia.access.util.HttpLess;
import com.ixlevia.access.util.LogHelper;
import com.ixlevia.access.util.SPHelperImpl;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks for screen capture, takes one screenshot of the business card on screen, has the backend
 * read it and shows the result in the remark overlay.
 */
public class CapturePermissionActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;

    /**
     * NEW_TASK lets an overlay or service context start this screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CapturePermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // The system's consent dialog is shown right away; its answer arrives in onActivityResult.
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MediaProjection projection = null;
        // Only RESULT_OK with data yields a projection; a refusal or cancel leaves it null and
        // goes to fail.
        if (resultCode == RESULT_OK && data != null) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            projection = manager.getMediaProjection(resultCode, data);
        }
        if (projection == null) {
            fail();
            return;
        }
        capture(projection);
    }

    private void capture(final MediaProjection projection) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        // Full-screen RGBA_8888 reader that keeps at most one image.
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        // AUTO_MIRROR makes the virtual display show the real screen, drawn into the reader's
        // surface.
        final VirtualDisplay display = projection.createVirtualDisplay("card", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                Image image = imageReader.acquireLatestImage();
                // No new frame yet; the next callback tries again.
                if (image == null) {
                    return;
                }
                Image.Plane plane = image.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                // Rows may be padded, so the bitmap takes its width from the row stride, e.g.
                // width 1080 with row stride 4352 and pixel stride 4 gives 1088 pixels;
                // copyPixelsFromBuffer needs the bitmap to match the buffer's layout.
                int rowWidth = plane.getRowStride() / plane.getPixelStride();
                Bitmap bitmap = Bitmap.createBitmap(rowWidth, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                image.close();
                // Removing the listener, releasing the display and stopping the projection ensures
                // only this first frame is used.
                reader.setOnImageAvailableListener(null, null);
                display.release();
                projection.stop();
                // Cropping to the screen size drops the padding columns.
                recognize(Bitmap.createBitmap(bitmap, 0, 0, width, height));
            }
        }, new Handler());
    }

    /**
     * Sends the screenshot to the backend's card recognition and fills the overlay with what it
     * read.
     */
    void recognize(Bitmap screenshot) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // JPEG at quality 90, encoded with NO_WRAP so the form value has no line breaks.
        screenshot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ContentValues headers = new ContentValues();
        headers.put("Authorization", "Bearer " + SPHelperImpl.getString("token", null));
        ContentValues form = new ContentValues();
        form.put("image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        HttpLess.$post("https://api.crm.example/ltb/v1/card/recognize", headers, form, new HttpLess.CallBack() {
            @Override
            public void onFinish(String result) {
                LogHelper.d("card result : " + result);
                PersonCardRespond respond = result == null ? null : GsonUtils.fromJson(result, PersonCardRespond.class);
                // A null body or a reply without code 0, data or card infos goes back to the
                // prompt through fail.
                if (respond == null || respond.code != 0 || respond.data == null || respond.data.BusinessCardInfos == null) {
                    fail();
                    return;
                }
                Map<String, String> card = new HashMap<>();
                for (PersonCardRespond.BusinessCardModel info : respond.data.BusinessCardInfos) {
                    // If a label appears more than once, the first value is kept.
                    if (!card.containsKey(info.Name)) {
                        card.put(info.Name, info.Value);
                    }
                }
                AddRemarkShowerView view = AddRemarkShowerView.getInstance();
                // Fields are looked up by their Chinese labels in the order setData takes them; a
                // label the reply lacks gives null.
                view.setData(card.get("姓名"), card.get("职位"), card.get("公司"), card.get("电话"), card.get("微信"), card.get("地址"));
                view.showView(AddRemarkShowerView.TYPE_SHOW_INFO, false);
                finish();
            }
        });
    }

    /**
     * Back to the prompt with the begin button. The overlay is still in that state while it
     * recognizes, and showView ignores a state that is already set, so it passes the
     * open-the-chat state first.
     */
    private void fail() {
        AddRemarkShowerView view = AddRemarkShowerView.getInstance();
        view.showView(AddRemarkShowerView.TYPE_PLEASE_OPEN_CHAT_WINDOW, false);
        view.showView(AddRemarkShowerView.TYPE_RECOGNIZING, false);
        finish();
    }
}
