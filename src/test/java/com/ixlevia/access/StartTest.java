/*
 * Checks that the launcher asks for a login when there is no token, and shows the home and mine
 * tabs when there is one. Without a token the pager gets no adapter at all. With a token,
 * switching to page 1 must bring in the account name, the role and the main account mark.
 */
package com.ixlevia.access;

import android.support.v4.view.ViewPager;

import com.ixlevia.access.ui.LoginActivity;
import com.ixlevia.access.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1: the launcher with its home and mine tabs, behind the login.
 */
public class StartTest extends AppTest {

    @Test
    public void withoutTokenTheLoginOpensFirst() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first activity started must be the login, and it must be started for a result.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // A null adapter shows that no tab was built while the login is pending.
        assertNull(((ViewPager) main.findViewById(R.id.main_pager)).getAdapter());
    }

    @Test
    public void withTokenTheHomeAndMineTabsShow() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.main_pager);
        assertEquals("首页", pager.getAdapter().getPageTitle(0));
        assertEquals("我的", pager.getAdapter().getPageTitle(1));
        waitFor("the home tab", () -> texts(main).contains("话术库") && texts(main).contains("素材库"));

        pager.setCurrentItem(1);
        waitFor("the mine tab", () -> texts(main).contains("功能设置"));
        // The mine tab shows the account name and the role on two lines of a single text.
        assertTrue(texts(main).contains(ACCOUNT + "\n华东区销售主管"));
        assertTrue(texts(main).contains("主账户"));
    }
}
