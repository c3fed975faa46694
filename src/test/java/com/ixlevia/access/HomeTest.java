/*
 * Robolectric tests of the home screen against the backend. Each test first logs in over HTTP, so
 * that MainActivity opens straight onto the scripts. The tests then reach the fragments through
 * their fragment managers and check item counts, texts and layouts. Scripts load ten per page,
 * with pull-up paging and pull-down refresh, and a rejected token has to bring up the login
 * screen. The category chosen in the dropdown is kept under cate_SCRIPT. Each material tab has to
 * list only its own type.
 */
package com.ixlevia.access;

import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlevia.access.adapter.BaseRecyclerAdapter;
import com.ixlevia.access.adapter.FootTabPagerAdapter;
import com.ixlevia.access.data.ContentRespond;
import com.ixlevia.access.fragment.ContentFragment;
import com.ixlevia.access.fragment.MainFragment;
import com.ixlevia.access.fragment.MaterialFragment;
import com.ixlevia.access.fragment.ScriptFragment;
import com.ixlevia.access.ui.MainActivity;
import com.ixlevia.access.util.SPHelperImpl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 3 and 4: the scripts of the chosen group and the materials by type, page by page.
 */
public class HomeTest extends AppTest {
    /**
     * Both are set fresh by openHome before each test.
     */
    private MainActivity main;
    private MainFragment home;

    @Before
    public void openHome() throws Exception {
        // Stores a valid token first, so MainActivity shows home instead of opening the login
        // screen.
        login();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = fragment(main.getSupportFragmentManager(), MainFragment.class, 0);
        // Waits for the first script category, so every test starts with loaded data.
        waitFor("the script categories", () -> texts(main).contains("开场白"));
    }

    /**
     * Whether the view shows whole inside the grid cell.
     */
    private static boolean inside(View cell, View view) {
        // Takes the view's bounds in its own coordinates and converts them into the cell's
        // coordinates.
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        ((ViewGroup) cell).offsetDescendantRectToMyCoords(view, rect);
        // Only the horizontal fit is checked: for a 540-wide cell, a 60-wide view at left 500 ends
        // at 560 and fails. A width of 0 also fails, so an empty view does not pass.
        return view.getWidth() > 0 && rect.left >= 0 && rect.right <= cell.getWidth();
    }

    private static int count(RecyclerView list) {
        // Returns 0 while no adapter is attached yet, so waitFor can poll before the list is wired
        // up.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void aScriptCategoryPagesToItsLastPageAndRefreshes() throws Exception {
        // Takes the first script category page.
        ScriptFragment scripts = fragment(home.getChildFragmentManager(), ScriptFragment.class, 0);
        View page = fragment(scripts.getChildFragmentManager(), ContentFragment.class, 0).getView();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        View refresh = page.findViewById(R.id.refreshLayout);
        // The first page holds 10 scripts.
        waitFor("page 1", () -> count(list) == 10);
        list.scrollToPosition(9);
        waitFor("the end of the list", () -> !list.canScrollVertically(1));
        // A load-more with no answer comes first, so the paging below also shows that a failed
        // page is asked for again.
        unansweredPull(refresh);

        // Each pull up adds one page: 10 becomes 20, the last page brings 3 more for 23, and a
        // further pull adds nothing, so the count stays at 23.
        for (int expected : new int[]{20, 23, 23}) {
            list.scrollToPosition(count(list) - 1);
            waitFor("the end of the list", () -> !list.canScrollVertically(1));
            pull(refresh, false);
            waitFor(expected + " scripts", () -> count(list) == expected);
        }
        // The 20th script's title appears, so the second page was actually rendered.
        assertTrue(texts(main).contains("早上好！新的一天从一杯好茶开始（20）"));

        list.scrollToPosition(0);
        waitFor("the top of the list", () -> !list.canScrollVertically(-1));
        // A token the backend rejects makes the refresh open the login screen for request 1112.
        SPHelperImpl.save("token", "forged");
        pull(refresh, true);
        awaitLogin(main);
        // Stores a valid token directly, without going through the login screen.
        login();
        pull(refresh, true);
        // Refresh replaces the list instead of appending, so it falls back to a single page of 10.
        waitFor("page 1 again", () -> count(list) == 10);
    }

    @Test
    public void theDropdownChoosesTheCommonScriptsAndRemembersThem() throws Exception {
        // The category text opens the dropdown, and item 1 is its second entry.
        main.findViewById(R.id.cate_tv).performClick();
        ListPopupWindow popup = field(home, "mListPopupWindow");
        popup.performItemClick(1);
        // The choice is kept in preferences under cate_SCRIPT.
        assertEquals("通用话术", SPHelperImpl.getString("cate_SCRIPT", null));
        waitFor("the common categories", () -> texts(main).contains("售后服务") && texts(main).contains("促销活动"));
        // The categories of the first group must no longer be listed.
        assertFalse(texts(main).contains("开场白"));

        TextView cate = main.findViewById(R.id.cate_tv);
        withText(main.getWindow().getDecorView(), "素材库").performClick();
        // On the materials tab the same choice shows as its material counterpart, and switching
        // back brings back the script label.
        assertEquals("通用素材", cate.getText().toString());
        withText(main.getWindow().getDecorView(), "话术库").performClick();
        assertEquals("通用话术", cate.getText().toString());
    }

    @Test
    public void aScriptGroupFromAnEarlierRunStartsOverWithTheLists() {
        // Seeds the preference the way an earlier run would have left it.
        SPHelperImpl.save("cate_SCRIPT", "通用话术");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the script categories", () -> texts(again).contains("开场白"));
        withText(again.getWindow().getDecorView(), "话术库").performClick();
        // A fresh MainActivity still shows "我的话术", so the stored choice is not applied at start.
        assertEquals("我的话术", ((TextView) again.findViewById(R.id.cate_tv)).getText().toString());
    }

    @Test
    public void fiveMaterialTabsEachListTheirType() throws Exception {
        withText(main.getWindow().getDecorView(), "素材库").performClick();
        MaterialFragment materials = fragment(home.getChildFragmentManager(), MaterialFragment.class, 0);
        ViewPager pager = materials.getView().findViewById(R.id.view_pager);
        String[] tabs = {"文字", "文件", "图片", "视频", "图文链接"};
        // The expected type code for the tab at the same index in tabs.
        int[] types = {0, 6, 1, 3, 2};
        for (int i = 0; i < tabs.length; i++) {
            withText(materials.getView(), tabs[i]).performClick();
            // Tapping a tab must move the pager to the page at that index.
            assertEquals(i, pager.getCurrentItem());
            RecyclerView list = ((FootTabPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.recyclerView);
            waitFor(tabs[i], () -> count(list) > 0);
            // Every loaded item on the page must carry that tab's type.
            for (int j = 0; j < count(list); j++) {
                ContentRespond.ContentModel item = (ContentRespond.ContentModel) ((BaseRecyclerAdapter) list.getAdapter()).get(j);
                assertEquals(types[i], item.type);
            }
            if (i == 0) {
                waitFor("the first row", () -> list.findViewHolderForAdapterPosition(0) != null);
                TextView row = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_view);
                // Only the first tab checks a row's text; trim drops padding around the text.
                assertEquals("每日推荐第1期：净水器限时优惠", row.getText().toString().trim());
            }
            boolean grid = list.getLayoutManager() instanceof GridLayoutManager;
            // Only types 1 and 3 lay out as a grid; the tab name is the failure message.
            assertEquals(tabs[i], types[i] == 1 || types[i] == 3, grid);
            if (grid) {
                // Grid tabs use two columns.
                assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
                waitFor("both columns", () -> list.findViewHolderForAdapterPosition(1) != null);
                for (int j = 0; j < 2; j++) {
                    View cell = list.findViewHolderForAdapterPosition(j).itemView;
                    // In both cells of the first row, text_view and share_iv must fit fully within
                    // the cell's width.
                    assertTrue(tabs[i], inside(cell, cell.findViewById(R.id.text_view)) && inside(cell, cell.findViewById(R.id.share_iv)));
                }
            }
        }
    }
}
