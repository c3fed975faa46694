/*
 * Drives the quick panel that opens beside WeWork: its material and script pages, the recommended
 * search, search mode, switching accounts, scanning a card and closing. open replaces the panel
 * and pager fields each time, so a test that opens the panel again works only with the new
 * instance from then on. The helpers page, loaded and item read through the pager adapter's
 * fragments and the list adapters. share taps a row and returns the intent sent to WeWork. Lists
 * that page on use unansweredPull before pull, to prove that a failed page does not block the next
 * one.
 */
package com.ixlevia.access.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlevia.access.AppTest;
import com.ixlevia.access.R;
import com.ixlevia.access.adapter.BaseRecyclerAdapter;
import com.ixlevia.access.adapter.FootTabPagerAdapter;
import com.ixlevia.access.data.ContentRespond;
import com.ixlevia.access.util.SPHelperImpl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 13: the quick panel beside WeWork.
 */
public class ShortcutTest extends AppTest {
    /**
     * Holds the panel from the latest open call; every helper that reads views or started
     * activities goes through it.
     */
    private ShortcutActivity panel;
    /**
     * The pager of the panel currently open, reset by each call to open.
     */
    private ViewPager pages;

    /**
     * Every test starts logged in and with WeWork installed, because share expects intents
     * addressed to WeWork's package.
     */
    @Before
    public void loginAndInstallWeWork() throws Exception {
        login();
        installWeWork();
    }

    /**
     * Builds a new panel from the intent, whose extras choose between the normal and the
     * recommended layout, and rebinds both fields to it.
     */
    private void open(Intent intent) {
        panel = Robolectric.buildActivity(ShortcutActivity.class, intent).setup().get();
        pages = panel.findViewById(R.id.shortcut_content_vp);
    }

    /**
     * Returns the root view of the fragment the pager adapter holds at that index.
     */
    private View page(int index) {
        return ((FootTabPagerAdapter) pages.getAdapter()).getItem(index).getView();
    }

    /**
     * Waits until a row is bound at the given position, so callers can tap it or read it straight
     * away.
     */
    private static RecyclerView loaded(View page, int id, int position) {
        RecyclerView list = page.findViewById(id);
        waitFor("the list", () -> list.findViewHolderForAdapterPosition(position) != null);
        return list;
    }

    private static ContentRespond.ContentModel item(RecyclerView list, int position) {
        return (ContentRespond.ContentModel) ((BaseRecyclerAdapter) list.getAdapter()).get(position);
    }

    /**
     * The label itself is not the click target; the view that contains it carries the tab's click
     * handler.
     */
    private static void tapTab(View page, String name) {
        ((View) withText(page, name).getParent()).performClick();
    }

    /**
     * Taps the row, waits for an activity to start, and checks that WeWork is the receiver before
     * returning the intent.
     */
    private Intent share(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        waitFor("the share", () -> shadowOf(panel).peekNextStartedActivity() != null);
        Intent share = shadowOf(panel).getNextStartedActivity();
        assertEquals("com.tencent.wework", share.getComponent().getPackageName());
        return share;
    }

    @Test
    public void materialsPageByTypeAndShare() {
        open(new Intent());
        // Without the recommendation extras the panel has only the materials page and the scripts
        // page, in that order.
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals("素材库", pages.getAdapter().getPageTitle(0));
        assertEquals("话术库", pages.getAdapter().getPageTitle(1));

        View materials = page(0);
        RecyclerView list = loaded(materials, R.id.shortcut_material_recyclerview, 0);
        // The first page of materials holds 10 rows.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("通用素材", ((TextView) materials.findViewById(R.id.shortcut_material_cate_tv)).getText().toString());
        list.scrollToPosition(9);
        waitFor("the end of the list", () -> !list.canScrollVertically(1));
        // Pulls once at the end of the list with no answer, then again normally; the second pull
        // must still load page 2.
        unansweredPull(materials.findViewById(R.id.shortcut_material_refreshLayout));
        pull(materials.findViewById(R.id.shortcut_material_refreshLayout), false);
        // Page 2 adds two rows, so the list grows from 10 to 12.
        waitFor("page 2", () -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(0);
        assertEquals("每日推荐第1期：净水器限时优惠", share(loaded(materials, R.id.shortcut_material_recyclerview, 0), 0)
                .getStringExtra(Intent.EXTRA_TEXT));

        tapTab(materials, "#图片");
        // Waits until the first row has type 1, the kind the share sends as an image stream rather
        // than as text.
        waitFor("the images", () -> list.getAdapter().getItemCount() > 0 && item(list, 0).type == 1);
        Intent image = share(loaded(materials, R.id.shortcut_material_recyclerview, 0), 0);
        assertEquals("image/*", image.getType());
        // The shared URI path starts with /material/, and the rest maps onto ROOT_PATH;
        // /material/a/product1.png, for example, is checked as ROOT_PATH + a/product1.png on disk.
        String path = ((android.net.Uri) image.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
        assertTrue(path, path.endsWith("/product1.png")
                && new File(com.ixlevia.access.MaterialApp.ROOT_PATH + path.substring("/material/".length())).exists());
    }

    @Test
    public void scriptsFollowTheDropdown() throws Exception {
        open(new Intent());
        pages.setCurrentItem(1);
        View scripts = page(1);
        // The tabs on the scripts page load asynchronously, so the test waits for the label before
        // tapping it.
        waitFor("the script tabs", () -> withText(scripts, "#产品介绍") != null);
        tapTab(scripts, "#产品介绍");
        RecyclerView list = loaded(scripts, R.id.shortcut_material_recyclerview, 0);
        waitFor("the product scripts", () -> item(list, 0).content.contains("净水器"));
        scripts.findViewById(R.id.shortcut_material_cate_tv).performClick();
        // The category dropdown is read from the fragment's private field so its second entry can
        // be clicked directly.
        ListPopupWindow popup = field(((FootTabPagerAdapter) pages.getAdapter()).getItem(1), "mListPopupWindow");
        popup.performItemClick(1);
        waitFor("the common script tabs", () -> withText(scripts, "#售后服务") != null);
        // After the category switch, the after-sales tab is shown in the highlight colour.
        assertEquals(0xFF1872F9, withText(scripts, "#售后服务").getCurrentTextColor());
        waitFor("the after-sales scripts", () -> item(list, 0).content.contains("售后电话"));
        assertEquals("售后电话 400-800-1234，工作日 9:00-18:00", share(list, 0).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void afterTheLoginTheScriptsLoadAgain() throws Exception {
        // A token the server refuses makes the first load meet the login; after loginAgain the
        // scripts must load without the panel being reopened.
        SPHelperImpl.save("token", "forged");
        open(new Intent());
        loginAgain(panel, 3);
        pages.setCurrentItem(1);
        View scripts = page(1);
        waitFor("the script tabs", () -> withText(scripts, "#开场白") != null);
        RecyclerView list = loaded(scripts, R.id.shortcut_material_recyclerview, 0);
        assertTrue(item(list, 0).content.contains("专属顾问"));
    }

    @Test
    public void aRecommendationComesFirstAlreadySearched() {
        Intent intent = new Intent();
        intent.putExtra("isFromRec", true);
        intent.putExtra("recKeyWord", "滤芯");
        open(intent);
        // The recommendation extras add a third page in front of the two usual ones.
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals("推荐回复", pages.getAdapter().getPageTitle(0));
        // The recommended page opens with the keyword already searched, so its list fills without
        // any typing.
        RecyclerView list = loaded(page(0), R.id.shortcut_search_recyclerview, 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            assertTrue(item(list, i).content.contains("滤芯"));
        }
    }

    @Test
    public void searchModeListsResultsAndCancelRestoresTheTabs() {
        open(new Intent());
        panel.findViewById(R.id.shortcut_search_btn_ll).performClick();
        // Search mode hides the panel's option bar and makes page 0 the search page.
        assertFalse(panel.findViewById(R.id.shortcut_opt_ll).isShown());
        assertEquals("搜索", pages.getAdapter().getPageTitle(0));
        // Idling the main looper lets the switch to search mode finish before the keyword is
        // typed.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        EditText keyword = panel.findViewById(R.id.shortcut_search_content_et);
        keyword.setText("海报");
        // The keyboard's search action, not a button, starts the search.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = loaded(page(0), R.id.shortcut_search_recyclerview, 0);
        assertTrue(item(list, 0).content.contains("海报"));

        // Cancel must bring back the option bar and the two usual pages, with the materials page
        // first again.
        panel.findViewById(R.id.shortcut_search_cancel_tv).performClick();
        assertTrue(panel.findViewById(R.id.shortcut_opt_ll).isShown());
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals("素材库", pages.getAdapter().getPageTitle(0));
    }

    @Test
    public void aSwitchedAccountIsStoredAndNamedOnThePanel() {
        open(new Intent());
        panel.findViewById(R.id.shortcut_switch_btn_ll).performClick();
        assertTrue(panel.findViewById(R.id.shortcut_switch_ll).isShown());
        // The switcher shows the current account name padded with one space on each side.
        assertEquals(" " + ACCOUNT + " ", ((TextView) panel.findViewById(R.id.shortcut_switch_account_tv)).getText().toString());
        // The account grid sits outside the pager, so it is looked up from the window's decor
        // view.
        RecyclerView grid = loaded(panel.getWindow().getDecorView(), R.id.shortcut_switch_recyclerview, 2);
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_ll).performClick();
        assertEquals("王磊", SPHelperImpl.getString("cur_wx_name", null));

        // Going back must show the chosen name on the panel itself.
        panel.findViewById(R.id.shortcut_switch_back_ll).performClick();
        TextView name = panel.findViewById(R.id.shortcut_switch_name_ll);
        assertTrue(name.isShown());
        assertEquals("王磊", name.getText().toString());
    }

    private static Intent recommended(String keyword) {
        return new Intent().putExtra("isFromRec", true).putExtra("recKeyWord", keyword);
    }

    private static TextView waiting(View section) {
        return section.findViewById(R.id.wait_textview);
    }

    /**
     * With the network off, the recommended page, the scripts page and the account switcher each
     * show the offline text. Once the network is back, the retry on each of them must load its
     * list.
     */
    @Test
    public void withoutAnAnswerEachListOffersARetryAndLoadsOnIt() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // unanswered wraps the opening of the panel, so those first loads get no answer besides
        // being offline.
        unanswered(() -> {
            open(recommended("滤芯"));
            panel.findViewById(R.id.shortcut_switch_btn_ll).performClick();
            waitFor("the offline states", () -> "网络未连接".equals(waiting(page(0)).getText().toString())
                    && "网络未连接".equals(waiting(page(2)).getText().toString())
                    && "网络未连接".equals(waiting(panel.findViewById(R.id.shortcut_switch_ll)).getText().toString()));
        });
        shadowOf(network).setActiveNetworkInfo(online);
        View accounts = panel.findViewById(R.id.shortcut_switch_ll);
        assertTrue(accounts.findViewById(R.id.wait_btnview).isShown());
        accounts.findViewById(R.id.wait_btnview).performClick();
        loaded(accounts, R.id.shortcut_switch_recyclerview, 2);
        panel.findViewById(R.id.shortcut_switch_back_ll).performClick();
        pages.setCurrentItem(2);
        page(2).findViewById(R.id.wait_btnview).performClick();
        waitFor("the script tabs", () -> withText(page(2), "#开场白") != null);
        loaded(page(2), R.id.shortcut_material_recyclerview, 0);
        pages.setCurrentItem(0);
        page(0).findViewById(R.id.wait_btnview).performClick();
        loaded(page(0), R.id.shortcut_search_recyclerview, 0);

        // A refused token must end the account list in the empty state, not in the offline state.
        SPHelperImpl.save("token", "forged");
        open(new Intent());
        waitFor("the empty accounts behind the login", () -> "暂无数据".equals(waiting(panel.findViewById(R.id.shortcut_switch_ll)).getText().toString()));
    }

    /**
     * Search results of a keyword with two pages, in search mode or recommended, page on after a
     * page that got no answer; and each pull that meets the login ends, so the next is taken.
     */
    @Test
    public void resultsPageOnAfterAFailedPageAndPullsEndAtTheLogin() throws Exception {
        // Run 0 uses the recommended page and run 1 uses search mode; both must page on and meet
        // the login in the same way.
        for (int way = 0; way < 2; way++) {
            if (way == 0) {
                open(recommended("净水器"));
            } else {
                open(new Intent());
                panel.findViewById(R.id.shortcut_search_btn_ll).performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                EditText keyword = panel.findViewById(R.id.shortcut_search_content_et);
                keyword.setText("净水器");
                keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            }
            RecyclerView list = loaded(page(0), R.id.shortcut_search_recyclerview, 0);
            View refresh = page(0).findViewById(R.id.shortcut_search_refreshLayout);
            list.scrollToPosition(9);
            waitFor("the end of the list", () -> !list.canScrollVertically(1));
            unansweredPull(refresh);
            pull(refresh, false);
            waitFor("page 2", () -> list.getAdapter().getItemCount() > 10);
            // The second page brings 7 more rows, so 10 becomes 17.
            assertEquals(17, list.getAdapter().getItemCount());

            list.scrollToPosition(0);
            // The pull down to refresh is done from the top of the list, after the scroll back to
            // row 0 has finished.
            waitFor("the top of the list", () -> !list.canScrollVertically(-1));
            pullsMeetTheLogin(refresh);
            // pullsMeetTheLogin leaves a refused token behind, so the next run needs a new login
            // first.
            login();
        }
        open(new Intent());
        loaded(page(0), R.id.shortcut_material_recyclerview, 0);
        // The materials page must also end each pull at the login.
        pullsMeetTheLogin(page(0).findViewById(R.id.shortcut_material_refreshLayout));
    }

    /**
     * With a rejected token, two pulls down in a row, each meeting the login, which is left with
     * back.
     */
    private void pullsMeetTheLogin(View refresh) {
        // Pulls twice; the second pull reaching the login too shows that the first one ended
        // rather than staying in progress.
        SPHelperImpl.save("token", "forged");
        for (int i = 0; i < 2; i++) {
            pull(refresh, true);
            awaitLogin(panel);
        }
    }

    @Test
    public void scanningACardShowsTheHintOnceThenGoesStraightOn() {
        open(new Intent());
        // On the first scan the hint section is shown, and only its submit button goes on.
        panel.findViewById(R.id.shortcut_scan_btn_ll).performClick();
        assertTrue(panel.findViewById(R.id.shortcut_scan_ll).isShown());
        panel.findViewById(R.id.shortcut_scan_submit_tv).performClick();
        assertTrue(panel.isFinishing());
        // Submitting stores the flag that the hint has been seen, finishes the panel and opens
        // WeWork.
        assertTrue(SPHelperImpl.getBoolean("scan_person_card", false));
        assertEquals(WEWORK, shadowOf(panel).getNextStartedActivity().getComponent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请打开发来名片的客户的聊天窗口",
                ((TextView) overlays().get(0).findViewById(R.id.add_remark_recognize_tips)).getText().toString());
        // The tip overlay is closed so that the second round starts with no overlays.
        overlays().get(0).findViewById(R.id.remark_close).performClick();

        open(new Intent());
        panel.findViewById(R.id.shortcut_scan_btn_ll).performClick();
        // With the flag set, the hint is skipped: the panel finishes and opens WeWork at once, and
        // exactly one overlay appears.
        assertFalse(panel.findViewById(R.id.shortcut_scan_ll).isShown());
        assertTrue(panel.isFinishing());
        assertEquals(WEWORK, shadowOf(panel).getNextStartedActivity().getComponent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, overlays().size());
    }

    @Test
    public void closeEndsThePanel() {
        open(new Intent());
        panel.findViewById(R.id.close).performClick();
        assertTrue(panel.isFinishing());
    }
}
