/*
 * Robolectric walk-through of an app start. MainActivity is built first; the LoginActivity it
 * starts is built from that same intent, filled in and submitted, and its result code is then
 * handed back to MainActivity through the shadow. After that the run waits for the home texts
 * before the last dump and screenshot.
 */
package com.ixlevia.access;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.ixlevia.access.ui.LoginActivity;
import com.ixlevia.access.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the launcher in Robolectric, logged in with the seed account as a
 * user would; prints the texts on screen and saves a screenshot of each screen into
 * target/screenshots.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        // setup takes the activity through create, start, resume and visible, which is where it
        // starts the login screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fails unless MainActivity's next started intent targets LoginActivity, so the run has to
        // begin without a stored login.
        LoginActivity login = startedActivity(main, LoginActivity.class);
        show("login", login);
        ((EditText) login.findViewById(R.id.login_account_et)).setText(ACCOUNT);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        // waitFor keeps idling the main looper, so the login reply is delivered; the screen
        // finishing marks a successful login.
        waitFor("the login", login::isFinishing);
        // Only the result code is handed back; the result data is passed as null.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(login).getResultCode(), null);
        // The text "开场白" showing means the first script category arrived from the backend.
        waitFor("the scripts", () -> texts(main).contains("开场白"));
        show("home", main);
    }

    /**
     * Prints each visible text in layout order, then draws the whole window into a PNG.
     */
    private static void show(String name, Activity activity) throws Exception {
        System.out.println("== " + name + " ==");
        for (String text : texts(activity)) {
            System.out.println(text);
        }
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out; createBitmap throws for a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels come out only because the class runs in the NATIVE graphics mode.
        decor.draw(new Canvas(bitmap));
        // The path is relative to the test's working directory.
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
