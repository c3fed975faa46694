/*
 * Drives the material library through a real MainActivity under Robolectric. openMaterials logs
 * in, selects the material tab and keeps its MaterialFragment. firstItem switches tabs and returns
 * the first loaded row, and nextStarted takes the next Intent that MainActivity started. The tests
 * click rows or share icons on each tab, check the dialog or Intent that follows, and often build
 * the started activity from that Intent to see what it loads. Started Intents form a queue, so
 * each click that starts something must be matched by one nextStarted before the next click.
 */
package com.ixlevia.access;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixlevia.access.adapter.FootTabPagerAdapter;
import com.ixlevia.access.fragment.MainFragment;
import com.ixlevia.access.fragment.MaterialFragment;
import com.ixlevia.access.tbs.FileDisplayActivity;
import com.ixlevia.access.ui.BrowserActivity;
import com.ixlevia.access.ui.MainActivity;
import com.ixlevia.access.ui.VideoPlayActivity;
import com.maning.imagebrowserlibrary.MNImageBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 5 and 6: opening each kind of material, and sharing it into WeWork.
 */
public class ItemsTest extends AppTest {
    /**
     * Base of every material URL the tests expect; each check appends a file name, as in FILES +
     * "install.mp4".
     */
    private static final String FILES = "https://static.backend.example/files/";
    private MainActivity main;
    private MaterialFragment materials;

    /**
     * Runs before each test, so every test starts logged in, on the material tab, with no pending
     * started activities.
     */
    @Before
    public void openMaterials() throws Exception {
        login();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the home tab", () -> texts(main).contains("素材库"));
        // Drains every activity started during setup, so a test's first nextStarted sees only what
        // its own click started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the first-run permission prompt
        }
        withText(main.getWindow().getDecorView(), "素材库").performClick();
        MainFragment home = fragment(main.getSupportFragmentManager(), MainFragment.class, 0);
        // The material fragment is a child of the home fragment, so it is found through the home
        // fragment's child manager, not the activity's.
        materials = fragment(home.getChildFragmentManager(), MaterialFragment.class, 0);
    }

    /**
     * The first item's row on the tab with that title, once it is loaded.
     */
    private RecyclerView.ViewHolder firstItem(String tab) {
        withText(materials.getView(), tab).performClick();
        ViewPager pager = materials.getView().findViewById(R.id.view_pager);
        RecyclerView list = ((FootTabPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())
                .getView().findViewById(R.id.recyclerView);
        // Rows arrive only after loading, so this waits until position 0 has a view holder before
        // returning it.
        waitFor(tab, () -> list.findViewHolderForAdapterPosition(0) != null);
        return list.findViewHolderForAdapterPosition(0);
    }

    /**
     * It peeks while waiting so the wait leaves the Intent queued, then takes it off the queue so
     * the next call sees the following one.
     */
    private Intent nextStarted() {
        waitFor("an activity", () -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachKindOpensInItsViewer() throws Exception {
        firstItem("文字").itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Runs queued main-thread work so the dialog's text and layout are in place before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView detail = dialog.findViewById(R.id.text_detail_tv);
        assertEquals("每日推荐第1期：净水器限时优惠", detail.getText().toString().trim());
        // The detail text must span more than half the screen; on a 1080-pixel-wide display that
        // means over 540 pixels.
        assertTrue(detail.getWidth() > main.getResources().getDisplayMetrics().widthPixels / 2);
        dialog.findViewById(R.id.close_iv).performClick();

        firstItem("图片").itemView.performClick();
        Intent viewer = nextStarted();
        assertEquals(MNImageBrowserActivity.class.getName(), viewer.getComponent().getClassName());
        MNImageBrowserActivity browser = Robolectric.buildActivity(MNImageBrowserActivity.class, viewer).setup().get();
        // The image browser opened from a material must show no text, as reported by the texts
        // helper.
        assertTrue(texts(browser).isEmpty());

        firstItem("视频").itemView.performClick();
        Intent video = nextStarted();
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(FILES + "install.mp4", video.getStringExtra("video_url"));

        firstItem("图文链接").itemView.performClick();
        Intent link = nextStarted();
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, link).setup().get();
        WebView web = page.findViewById(R.id.browser_layout_webview);
        assertEquals(FILES + "guide.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // a download that no app on the device takes
        shadowOf(page.getApplication()).checkActivities(true);
        // Activity checking is on for this one call, and Robolectric then throws
        // ActivityNotFoundException for an Intent nothing resolves. The test passes only if the
        // download callback copes with that. Checking is switched off right after so later starts
        // in this test are not refused.
        shadowOf(web).getDownloadListener().onDownloadStart(FILES + "stock.xls", "", "", "application/vnd.ms-excel", 0);
        shadowOf(page.getApplication()).checkActivities(false);

        firstItem("文件").itemView.performClick();
        Intent file = nextStarted();
        assertEquals(FileDisplayActivity.class.getName(), file.getComponent().getClassName());
        FileDisplayActivity display = Robolectric.buildActivity(FileDisplayActivity.class, file).setup().get();
        // FileDisplayActivity starts its own viewer once the file is ready, so the wait watches
        // that activity's queue, not MainActivity's.
        waitFor("the file viewer", () -> shadowOf(display).peekNextStartedActivity() != null);
        Intent view = shadowOf(display).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The provider path maps onto MaterialApp.ROOT_PATH: "/material/price.pdf" is the file
        // checked next at ROOT_PATH + "price.pdf".
        assertEquals(Uri.parse("content://com.ixlevia.access.provider/material/price.pdf"), view.getData());
        assertTrue(new File(MaterialApp.ROOT_PATH + "price.pdf").length() > 0);
    }

    @Test
    public void anHtmlFileOpensInTheBrowser() {
        // firstItem only waits for the first row, so its parent RecyclerView is reused to wait for
        // the third row, the HTML file.
        RecyclerView.ViewHolder files = firstItem("文件");
        RecyclerView list = (RecyclerView) files.itemView.getParent();
        waitFor("the html file", () -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent page = nextStarted();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        // An HTML file goes to BrowserActivity with its URL in the "url" extra instead of to
        // FileDisplayActivity.
        assertEquals(FILES + "guide.html", page.getStringExtra("url"));
    }

    /**
     * Clicks the share icon of the tab's first row and checks for an ACTION_SEND aimed at one
     * fixed package, returning the Intent so callers can check its type and extras.
     */
    private Intent share(String tab) {
        firstItem(tab).itemView.findViewById(R.id.share_iv).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.wework", share.getComponent().getPackageName());
        return share;
    }

    @Test
    public void textAndLinksAreSharedAsPlainText() {
        assertEquals("每日推荐第1期：净水器限时优惠", share("文字").getStringExtra(Intent.EXTRA_TEXT));
        // A link is shared as its title followed directly by its URL, with nothing between them.
        assertEquals("新品发布：五级过滤净水器" + FILES + "guide.html", share("图文链接").getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void imagesVideosAndFilesAreDownloadedOnceAndSharedAsFiles() throws Exception {
        // Each row holds the tab title, the file name the share uses and the MIME type the share
        // Intent must carry.
        String[][] cases = {{"图片", "product1.png", "image/*"}, {"视频", "install.mp4", "video/*"}, {"文件", "price.pdf", "application/*"}};
        for (String[] kind : cases) {
            // another item's file of the same name, shared earlier
            File other = new File(MaterialApp.ROOT_PATH + kind[1]);
            // A 5-byte "other" file written where a share of that name could land makes the length
            // check below fail if the share handed out that file instead of the downloaded one.
            other.getParentFile().mkdirs();
            Files.write(other.toPath(), "other".getBytes(StandardCharsets.UTF_8));
            Intent share = share(kind[0]);
            assertEquals(kind[2], share.getType());
            Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.ixlevia.access.provider", uri.getAuthority());
            // The path only has to end with the file name, so the shared copy may sit in a
            // subfolder rather than at the placeholder's path.
            assertTrue(uri.getPath(), uri.getPath().endsWith("/" + kind[1]));
            // Drops the "/material/" prefix and resolves the rest under ROOT_PATH, the same
            // mapping the provider URI uses.
            File file = new File(MaterialApp.ROOT_PATH + uri.getPath().substring("/material/".length()));
            // The shared file must match the length of the seed file, read relative to the working
            // directory, which the 5-byte placeholder would not.
            assertEquals(kind[1], new File("stubs/backend/seed/files/" + kind[1]).length(), file.length());

            // Overwriting the shared file and sharing again must leave "kept" in place, so the
            // second share must reuse the file rather than download it again.
            Files.write(file.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
            assertNotNull(share(kind[0]));
            assertEquals("kept", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
    }
}
