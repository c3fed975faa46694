/*
 * Tests the mine tab, banner, about screen, agreement link, cache clearing and contact dialog on a
 * real MainActivity. open logs in, keeps the ActivityController, moves the pager to page 1 and
 * drains the starts from setup. Keeping the controller lets tests pause and resume the activity so
 * it refreshes. nextStarted here takes the next started Intent at once and fails if there is none,
 * so it only suits clicks that start an activity synchronously.
 */
package com.ixlevia.access;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ixlevia.access.data.ContactRespond;
import com.ixlevia.access.fragment.MineFragment;
import com.ixlevia.access.ui.AboutActivity;
import com.ixlevia.access.ui.BannerImageActivity;
import com.ixlevia.access.ui.BrowserActivity;
import com.ixlevia.access.ui.MainActivity;
import com.ixlevia.access.util.SPHelperImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 10 and 12: the banner and the mine tab.
 */
public class MineTest extends AppTest {
    /**
     * Kept so tests can call pause().resume() on the same activity and then re-read its refreshed
     * views.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private MineFragment mine;

    private void open() throws Exception {
        login();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        mine = fragment(main.getSupportFragmentManager(), MineFragment.class, 0);
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the first-run permission prompt
        }
    }

    private Intent nextStarted() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(intent != null);
        return intent;
    }

    @Test
    public void theBannerShowsTheBannerImages() throws Exception {
        open();
        mine.getView().findViewById(R.id.banner).performClick();
        BannerImageActivity banners = Robolectric.buildActivity(BannerImageActivity.class, nextStarted()).setup().get();
        ViewPager pager = banners.findViewById(R.id.banner_pager);
        waitFor("the banners", () -> pager.getAdapter() != null);
        // The banner pager must hold exactly two pages, one per banner image.
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void aSubAccountShowsItsRole() throws Exception {
        login();
        // The role is overwritten after login but before MainActivity is built, so the label must
        // reflect the saved value 1.
        SPHelperImpl.save("user_role", 1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("子账户", ((TextView) main.findViewById(R.id.mine_role_tv)).getText().toString());
    }

    @Test
    public void theCacheSizeShowsAndIsClearedOnlyAfterConfirming() throws Exception {
        open();
        File cached = new File(MaterialApp.ROOT_PATH + "kept/a.bin");
        cached.getParentFile().mkdirs();
        // The file holds 1536 zero bytes, so the label should read 1536 / 1024 = 1.5KB.
        Files.write(cached.toPath(), new byte[1536]);
        // Pausing and resuming makes the activity recompute the cache size after the file was
        // written.
        controller.pause().resume();
        TextView size = main.findViewById(R.id.mine_clean_cache_tv);
        assertEquals("1.5KB", size.getText().toString());

        main.findViewById(R.id.mine_clean_cache_ll).performClick();
        // Cancelling must leave the file in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_tv).performClick();
        assertTrue(cached.exists());

        main.findViewById(R.id.mine_clean_cache_ll).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_confirm_tv).performClick();
        // Confirming removes the whole ROOT_PATH folder, empties the size label and dismisses the
        // dialog.
        assertFalse(new File(MaterialApp.ROOT_PATH).exists());
        assertEquals("", size.getText().toString());
        assertFalse(confirm.isShowing());
    }

    @Test
    public void aboutAndTheUserAgreementOpen() throws Exception {
        open();
        main.findViewById(R.id.mine_about_tv).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, nextStarted()).setup().get();
        assertEquals("素材助手\n版本 1.0", ((TextView) about.findViewById(R.id.about_tv)).getText().toString());

        main.findViewById(R.id.mine_user_protocol_tv).performClick();
        Intent agreement = nextStarted();
        assertEquals(BrowserActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement's http URL, with its non-ASCII file name unencoded, is passed in the "url"
        // extra along with a title.
        assertEquals("http://static.backend.example/file/客户协议与免责协议.html", agreement.getStringExtra("url"));
        assertEquals("用户协议", agreement.getStringExtra("title"));
    }

    @Test
    public void contactUsCallsAndSavesTheQrCodeInsideRootPathOnly() throws Exception {
        // External storage is marked mounted before the activity starts, so saving the QR code is
        // not refused for lack of storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();
        // The contact details arrive asynchronously. The private field is read by reflection
        // through the field helper, and its checked exception is rethrown unchecked because the
        // lambda cannot throw it.
        waitFor("the contact", () -> {
            try {
                return field(mine, "contact_data") != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        main.findViewById(R.id.mine_connect_us_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("王经理", ((TextView) dialog.findViewById(R.id.name_tv)).getText().toString());

        dialog.findViewById(R.id.call_tv).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:4008001234"), call.getData());

        dialog.findViewById(R.id.save_qr_tv).performClick();
        waitFor("the saved QR code", () -> "保存二维码成功".equals(ShadowToast.getTextOfLatestToast()));
        // The image is saved under ROOT_PATH, named after the contact's nickname plus ".jpg".
        assertTrue(new File(MaterialApp.ROOT_PATH + "王经理.jpg").length() > 0);

        ContactRespond contact = field(mine, "contact_data");
        // Changes the nickname on the object the fragment holds, so the next save builds its file
        // name from a value with a parent-directory step.
        contact.data.nickname = "../escape";
        dialog.findViewById(R.id.save_qr_tv).performClick();
        // There is no wait here, so the refusal must show synchronously. Nothing may be written in
        // the parent folder, and the dialog must stay open.
        assertEquals("保存二维码失败", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(MaterialApp.ROOT_PATH + "../escape.jpg").exists());
        assertTrue(dialog.isShowing());
    }
}
