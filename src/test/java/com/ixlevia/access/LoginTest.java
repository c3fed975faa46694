/*
 * Checks LoginActivity through the loginWith helper. A valid sub-account finishes with RESULT_OK
 * and leaves its token, name, role and remark in SPHelperImpl. A wrong password or an empty field
 * leaves the screen open with a toast.
 */
package com.ixlevia.access;

import android.app.Activity;

import com.ixlevia.access.ui.LoginActivity;
import com.ixlevia.access.util.SPHelperImpl;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: logging in keeps the token, the account name, the role and the remark.
 */
public class LoginTest extends AppTest {

    @Test
    public void aSubAccountLogsIn() {
        LoginActivity login = loginWith(null, "sub", "sub123");
        waitFor("the login", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNotNull(SPHelperImpl.getString("token", null));
        assertEquals("sub", SPHelperImpl.getString("accountName", null));
        assertEquals(1, SPHelperImpl.getInt("user_role", 0));
        assertEquals("门店导购", SPHelperImpl.getString("user_remark", null));
    }

    @Test
    public void aWrongPasswordShowsTheBackendsMessageAndStays() {
        LoginActivity login = loginWith(null, ACCOUNT, "wrong");
        waitFor("the answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A failed login must store no token, so the null default comes back.
        assertNull(SPHelperImpl.getString("token", null));
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyCall() {
        // No wait comes before the toast check, so the refusal must happen synchronously, before
        // any network answer could arrive.
        LoginActivity login = loginWith(null, ACCOUNT, "");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}
