/*
 * Drives the remark overlay, a singleton AddRemarkShowerView, through each of its states in
 * Robolectric with native graphics. The first test logs in, then goes from the open-chat prompt to
 * recognizing. It refuses capture permission once, then feeds a drawn business card to the capture
 * activity. It checks the parsed fields, edits the name, adds the remark, and polls the stored
 * customers for the saved record. The helpers text and shown read from the overlay field, so they
 * work only once a test has assigned it. beginRecognition expects the overlay to already be in the
 * recognizing state.
 */
package com.ixlevia.access.screencapture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlevia.access.AppTest;
import com.ixlevia.access.R;
import com.ixlevia.access.floatwindow.AddRemarkShowerView;
import com.ixlevia.access.floatwindow.OverlaysTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 14: the remark overlay through its states, with a business card read by the backend.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemarkTest extends AppTest {
    /**
     * The first overlay view, assigned inside aRecognizedCardIsShownEditedAndAdded after the
     * overlay is shown. JUnit makes a new instance for each test, so it is null in any test that
     * never assigns it.
     */
    private View overlay;

    /**
     * The cast also covers the edit fields, since EditText is a TextView.
     */
    private String text(int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    /**
     * isShown is true only when this view and all its ancestors are visible and attached, so a
     * hidden container makes its children read as not shown.
     */
    private boolean shown(int id) {
        return overlay.findViewById(id).isShown();
    }

    /**
     * A card as it would be on screen, drawn outside Android.
     */
    private static Bitmap card() throws Exception {
        // Lets AWT draw into a BufferedImage on a machine without a display.
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(900, 420, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 900, 420);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 34));
        String[] lines = {"Li Ming", "Sales Manager", "Acme Trading Co., Ltd.", "Tel: 13800138000",
                "WeChat: liming88", "Addr: 88 Century Avenue"};
        for (int i = 0; i < lines.length; i++) {
            // Baselines fall at 60, 120 and so on up to 360, so all six lines fit inside the
            // 420-pixel height.
            g.drawString(lines[i], 40, 60 + i * 60);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // The image is PNG-encoded and decoded by BitmapFactory. Under the native graphics mode
        // the resulting Bitmap holds the drawn pixels.
        return BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
    }

    private CapturePermissionActivity beginRecognition() {
        // Tapping begin must switch the tip to the recognizing text and launch
        // CapturePermissionActivity. getNextStartedActivity consumes that intent, so each call
        // sees only the newest start. The activity is then built from the same intent and taken
        // through setup.
        overlay.findViewById(R.id.add_remark_recognize_begin).performClick();
        assertEquals("识别中...", text(R.id.add_remark_recognize_tips));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CapturePermissionActivity.class.getName(), start.getComponent().getClassName());
        return Robolectric.buildActivity(CapturePermissionActivity.class, start).setup().get();
    }

    @Test
    public void aRecognizedCardIsShownEditedAndAdded() throws Exception {
        login();
        AddRemarkShowerView remark = AddRemarkShowerView.getInstance();
        remark.showView(AddRemarkShowerView.TYPE_PLEASE_OPEN_CHAT_WINDOW, false);
        // Runs whatever showView left queued on the main looper, so the overlay is in the list
        // before overlays() is read.
        shadowOf(Looper.getMainLooper()).idle();
        overlay = overlays().get(0);
        assertEquals("请打开发来名片的客户的聊天窗口", text(R.id.add_remark_recognize_tips));
        assertTrue(!shown(R.id.add_remark_recognize_begin));

        remark.showView(AddRemarkShowerView.TYPE_RECOGNIZING, false);
        CapturePermissionActivity refused = beginRecognition();
        // The activity this one started for result is answered with RESULT_CANCELED and no data.
        // The activity must then finish, and the overlay must fall back to its prompt with the
        // begin button visible.
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());
        assertTrue(shown(R.id.add_remark_recognize_begin));
        assertEquals("请点击客户发来的名片，图片名片或小程序名片均可开始识别", text(R.id.add_remark_recognize_tips));

        CapturePermissionActivity capture = beginRecognition();
        // The bitmap is handed to recognize directly, without a real capture. Its fields appear
        // later, which is why the test waits for the card panel.
        capture.recognize(card());
        waitFor("the card", () -> shown(R.id.remark_card_info_all_ll));
        assertEquals("Li Ming", text(R.id.remark_card_name));
        assertEquals("Sales Manager", text(R.id.remark_card_position));
        assertEquals("13800138000", text(R.id.remark_card_phone));
        assertEquals("liming88", text(R.id.remark_card_wxcode));
        // Only a prefix and a substring are checked for the longer company and address lines.
        assertTrue(text(R.id.remark_card_corp_name).startsWith("Acme Trading"));
        assertTrue(text(R.id.remark_card_address).contains("Century"));
        assertEquals("添加\n备注", text(R.id.add_remark_tv));

        // Modify opens the edit panel, and saving returns to the info panel with the edited name
        // shown.
        overlay.findViewById(R.id.remark_modify_info_tv).performClick();
        assertTrue(shown(R.id.remark_card_edit_ll));
        ((EditText) overlay.findViewById(R.id.remark_card_edit_name)).setText("Li Mingyu");
        overlay.findViewById(R.id.remark_edit_save_tv).performClick();
        assertTrue(shown(R.id.remark_card_info_all_ll));
        assertEquals("Li Mingyu", text(R.id.remark_card_name));

        // Adding removes the overlay at once. The stored record may land later, so the test polls
        // for a customers line with the edited name, kind remark and the WeChat code.
        overlay.findViewById(R.id.add_remark_tv).performClick();
        assertEquals(0, overlays().size());
        waitFor("the stored remark", () -> {
            try {
                return OverlaysTest.storedCustomers().stream().anyMatch(line -> line.contains("\"name\":\"Li Mingyu\"")
                        && line.contains("\"kind\":\"remark\"") && line.contains("\"wxcode\":\"liming88\""));
            } catch (Exception e) {
                // A failed read counts as "not yet" so that waitFor keeps polling.
                return false;
            }
        });
    }

    @Test
    public void closingDropsTheOverlay() {
        // Shown straight in the recognizing state, without logging in first.
        AddRemarkShowerView.getInstance().showView(AddRemarkShowerView.TYPE_RECOGNIZING, false);
        shadowOf(Looper.getMainLooper()).idle();
        overlays().get(0).findViewById(R.id.remark_close).performClick();
        assertEquals(0, overlays().size());
    }
}
