/*
 * Shows the phone overlay and the account overlay, taps through them, and checks what each one
 * stores. The phone test makes a number unique to this run, so the stored customer line it looks
 * for cannot come from an earlier run. The account test fetches the account list from the server
 * with the login token, then checks the stored choice, the text colours and the closing of the
 * overlay.
 */
package com.ixlevia.access.floatwindow;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.ixlevia.access.AppTest;
import com.ixlevia.access.R;
import com.ixlevia.access.data.CorpWxRespond;
import com.ixlevia.access.util.SPHelperImpl;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 15 and 16: the phone overlay and the account overlay.
 */
public class OverlaysTest extends AppTest {

    /**
     * What the backend stand-in stored of the customers.
     */
    public static List<String> storedCustomers() throws Exception {
        // Each line of the file is one JSON object, so the callers match fields with substring
        // tests.
        return Files.readAllLines(new File("target/backend/customers.jsonl").toPath());
    }

    @Test
    public void thePhoneOverlayShowsTheNumberAndAddsIt() throws Exception {
        login();
        // Adds the nanosecond clock modulo 10^9 to 13000000000, giving an 11-digit number such as
        // 13123456789 that changes from run to run.
        String phone = String.valueOf(13000000000L + System.nanoTime() % 1000000000L);
        // A first instance with another number is made first; the text check then shows that the
        // second getInstance call carries the new number rather than keeping the old one.
        AddPhoneShowerView.getInstance("13812345678");
        AddPhoneShowerView.getInstance(phone).showView(false);
        shadowOf(Looper.getMainLooper()).idle();
        View overlay = overlays().get(0);
        assertEquals("是否将手机号" + phone + "添加到客户备注？", ((TextView) overlay.findViewById(R.id.phone_tv)).getText().toString());

        // Tapping add must close the overlay at once and then report success in a toast.
        overlay.findViewById(R.id.add_phone_tv).performClick();
        assertEquals(0, overlays().size());
        waitFor("the answer", () -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(storedCustomers().stream().anyMatch(line -> line.contains("\"phone\":\"" + phone + "\"")
                && line.contains("\"kind\":\"phone\"")));
    }

    @Test
    public void theAccountOverlayStoresTheTappedAccount() throws Exception {
        String token = login();
        // The account list comes straight from the server with the same token, so the test knows
        // each account's id.
        CorpWxRespond accounts = GsonUtils.fromJson(post("https://api.crm.example/ltb/v1/cpwx/list", null, token), CorpWxRespond.class);
        ChooseAccountShowerView.getInstance(accounts.data).showView(false);
        shadowOf(Looper.getMainLooper()).idle();
        View overlay = overlays().get(0);
        RecyclerView grid = overlay.findViewById(R.id.choose_account_recyclerview);
        waitFor("the accounts", () -> grid.findViewHolderForAdapterPosition(1) != null);
        TextView name = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.nickname_tv);
        assertEquals("张婷", name.getText().toString());
        // The name view must be at least as wide as the measured text, so the name is not cut off.
        assertTrue(name.getWidth() >= name.getPaint().measureText("张婷"));

        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_ll).performClick();
        // The tapped position 1 must be stored as the current account: its id, its name and its
        // corporation.
        assertEquals(accounts.data.get(1).id, SPHelperImpl.getLong("cur_wx_id", 0));
        assertEquals("张婷", SPHelperImpl.getString("cur_wx_name", null));
        assertEquals("清源净水", SPHelperImpl.getString("cur_wx_corpname", null));
        // The tapped row turns white and the row at position 0 keeps the dark colour, so only the
        // chosen row is highlighted.
        waitFor("the highlight", () -> ((TextView) grid.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.nickname_tv)).getCurrentTextColor() == 0xFFFFFFFF);
        assertEquals(0xFF151B24, ((TextView) grid.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.nickname_tv)).getCurrentTextColor());

        overlay.findViewById(R.id.choose_account_close).performClick();
        assertEquals(0, overlays().size());
    }
}
