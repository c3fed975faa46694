package com.ixlevia.access;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlevia.access.ui.LoginActivity;
import com.ixlevia.access.util.SPHelperImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the backend stand-in, which Maven starts before the tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String ACCOUNT = "demo";
    public static final String PASSWORD = "demo123";
    public static final android.content.ComponentName WEWORK = new android.content.ComponentName(
            "com.tencent.wework", "com.tencent.wework.launch.LaunchSplashActivity");

    @BeforeClass
    public static void awaitBackend() throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception e) {
                Thread.sleep(200);
            }
        }
        fail("the backend stand-in is not listening on 443");
    }

    /**
     * Each test gets a new application: the app's singletons let go of the last one.
     */
    @Before
    public void forgetLastApplication() throws Exception {
        clearStatic(SPHelperImpl.class, "mContext");
        for (String name : new String[]{"MsgShowerView", "WelcomeShowerView", "AddPhoneShowerView",
                "AddRemarkShowerView", "ChooseAccountShowerView"}) {
            clearStatic(Class.forName("com.ixlevia.access.floatwindow." + name), "mInstance");
        }
        clearStatic(Class.forName("com.ixlevia.access.floatwindow.PrefClip"), "mInstance");
        // FileProvider keeps the folders of the first application it saw
        Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    private static void clearStatic(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds, as replies from the backend come in.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Another app on the device, with an activity that answers the filter.
     */
    public static void installActivity(android.content.ComponentName component, android.content.IntentFilter filter) throws Exception {
        android.content.pm.PackageManager manager = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(manager).addActivityIfNotPresent(component);
        shadowOf(manager).addIntentFilterForActivity(component, filter);
    }

    /**
     * WeWork, installed with its launcher activity.
     */
    public static void installWeWork() throws Exception {
        android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        installActivity(WEWORK, launcher);
    }

    /**
     * Logs in to the backend stand-in and keeps what LoginActivity keeps.
     */
    public static String login() throws Exception {
        JSONObject reply = new JSONObject(post("https://api.example/ltb/v1/login",
                "username=" + ACCOUNT + "&password=" + PASSWORD, null));
        String token = reply.getString("jwtToken");
        SPHelperImpl.save("token", token);
        SPHelperImpl.save("accountName", ACCOUNT);
        SPHelperImpl.save("user_role", reply.getJSONObject("data").getInt("role"));
        SPHelperImpl.save("user_remark", reply.getJSONObject("data").getString("remark"));
        return token;
    }

    /**
     * The login screen, started by the intent (or none), with the account and password typed and
     * the login button tapped.
     */
    public static LoginActivity loginWith(Intent intent, String account, String password) {
        LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_account_et)).setText(account);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /**
     * Logs in on the login screen that the activity opened for 1112, and hands that login's result
     * to each of the activity's 1112 requests, as each of those screens would return.
     */
    public static void loginAgain(Activity from, int logins) throws Exception {
        List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
        waitFor(logins + " logins", () -> {
            ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
            if (request != null && (request.requestCode & 0xffff) == 1112) {
                requests.add(request);
            }
            return requests.size() == logins;
        });
        LoginActivity login = loginWith(requests.get(0).intent, ACCOUNT, PASSWORD);
        waitFor("the login", login::isFinishing);
        java.lang.reflect.Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        for (ShadowActivity.IntentForResult request : requests) {
            result.invoke(from, request.requestCode, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        }
    }

    /**
     * Waits for the activity, or a fragment of it, to open the login for 1112.
     */
    public static void awaitLogin(Activity from) {
        waitFor("the login", () -> {
            ShadowActivity.IntentForResult login = shadowOf(from).getNextStartedActivityForResult();
            return login != null && (login.requestCode & 0xffff) == 1112;
        });
    }

    public static String post(String url, String form, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString("UTF-8");
        }
    }

    /**
     * The texts of the visible text views below root, in layout order.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * A pull on a refresh layout as a finger would do it: down (towards a refresh) or up (for more).
     */
    public static void pull(View layout, boolean down) {
        float x = layout.getWidth() / 2f;
        float from = layout.getHeight() * (down ? 0.2f : 0.8f);
        float to = layout.getHeight() * (down ? 0.8f : 0.2f);
        long now = android.os.SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_MOVE, x, to, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, x, to, 0));
    }

    /**
     * Runs the steps while no request gets an answer: connections go to a port where nothing
     * listens, as when the network drops.
     */
    public static void unanswered(Runnable steps) {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            steps.run();
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /**
     * A pull up for more that gets no answer, waited out until the layout takes pulls again.
     */
    public static void unansweredPull(View layout) {
        unanswered(() -> {
            pull(layout, false);
            waitFor("the failed page", () -> {
                try {
                    return !(boolean) field(layout, "mLoading");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
        });
    }

    /**
     * The fragment of that type that a fragment manager holds, index-th of its kind.
     */
    public static <T> T fragment(android.support.v4.app.FragmentManager manager, Class<T> type, int index) {
        int seen = 0;
        for (android.support.v4.app.Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && seen++ == index) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " #" + index + " in " + manager.getFragments());
    }

    /**
     * The shown text view below root with exactly that text.
     */
    public static TextView withText(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /**
     * The overlay windows that the app has added.
     */
    public static List<View> overlays() {
        android.view.WindowManager manager = (android.view.WindowManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.WINDOW_SERVICE);
        List<View> overlays = new ArrayList<>();
        for (View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(manager)).getViews()) {
            if (((android.view.WindowManager.LayoutParams) view.getLayoutParams()).type
                    == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * The activity that the given one started, built and shown.
     */
    public static <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        ActivityController<T> controller = org.robolectric.Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }
}
