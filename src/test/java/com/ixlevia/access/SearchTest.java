/*
 * Drives the keyword search screen through its results, its token rejection, its offline state and
 * its empty state, and checks that the home screen reloads after a fresh login. The search helper
 * only fills in the keyword and taps the button, so each test waits on the text it expects before
 * asserting. The offline test turns the network off and back on, and it keeps the original network
 * info so the same object can be restored before the retry.
 */
package com.ixlevia.access;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.ixlevia.access.adapter.BaseRecyclerAdapter;
import com.ixlevia.access.data.ContentRespond;
import com.ixlevia.access.ui.LoginActivity;
import com.ixlevia.access.ui.MainActivity;
import com.ixlevia.access.ui.SearchWordActivity;
import com.ixlevia.access.util.SPHelperImpl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 7, 8 and 9 through the search screen: results, a rejected token, and the empty and
 * offline states; and the home that loads again after the login for a rejected token.
 */
public class SearchTest extends AppTest {

    /**
     * Builds a new search screen, types the keyword and taps search. It does not wait for an
     * answer, so every caller follows it with a waitFor on the text it expects.
     */
    private SearchWordActivity search(String keyword) {
        SearchWordActivity activity = Robolectric.buildActivity(SearchWordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_word_et)).setText(keyword);
        activity.findViewById(R.id.search_word_btn).performClick();
        return activity;
    }

    @Test
    public void aKeywordListsWhatHoldsIt() throws Exception {
        login();
        SearchWordActivity activity = search("滤芯");
        // The results arrive asynchronously, so the test waits until one known title is shown
        // before it reads the adapter.
        waitFor("the results", () -> texts(activity).contains("滤芯更换教程"));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) list.getAdapter();
        // Every row in the adapter must contain the keyword, not just the visible ones; a row that
        // matched on its title alone would fail here.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            assertTrue(((ContentRespond.ContentModel) adapter.get(i)).content.contains("滤芯"));
        }
        assertTrue(texts(activity).contains("这款净水器采用五级过滤，滤芯一年一换"));
    }

    @Test
    public void aRejectedTokenIsDroppedAndTheLoginOpens() {
        // With a token the server refuses, the search must start the login for a result and also
        // forget the stored token.
        SPHelperImpl.save("token", "expired");
        SearchWordActivity activity = search("滤芯");
        waitFor("the login", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The mask keeps only the low 16 bits of the request code, because the support library
        // packs a fragment index into the upper bits when a fragment starts the activity.
        assertEquals(1112, login.requestCode & 0xffff);
        assertNull(SPHelperImpl.getString("token", null));
    }

    @Test
    public void afterTheLoginTheHomeLoadsItsScriptsAgain() throws Exception {
        SPHelperImpl.save("token", "forged");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        loginAgain(main, 3);
        waitFor("the script tabs and rows", () -> texts(main).contains("开场白")
                && texts(main).contains("您好，我是您的专属顾问小李，很高兴为您服务（1）"));
    }

    @Test
    public void offlineOffersARetryAndNothingFoundSaysSo() throws Exception {
        login();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that exactly the same object can be put back before
        // the retry.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // The keyword matches nothing, so once the network is back the retry must end in the empty
        // state rather than show results.
        SearchWordActivity activity = search("没有这个词");
        waitFor("the offline state", () -> texts(activity).contains("网络未连接"));
        View retry = activity.findViewById(R.id.wait_btnview);
        assertTrue(retry.isShown());

        shadowOf(network).setActiveNetworkInfo(online);
        retry.performClick();
        waitFor("the empty state", () -> texts(activity).contains("暂无数据"));
        // After a successful answer the retry button must be hidden again, even though the list is
        // empty.
        assertFalse(retry.isShown());
    }
}
