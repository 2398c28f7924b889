package com.telsalia.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.telsalia.task.activity.MainActivity;
import com.telsalia.task.activity.WelcomeActivity;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the app from its launcher, WelcomeActivity, with MyApplication (the
 * manifest's), against the backend stand-in, following each screen it starts until MainActivity.
 * Each screen shown is saved as target/start/N-Name.png. Not part of `mvn test` (its name matches
 * none of surefire's patterns); run it with `mvn -B -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private int shot = 1;

    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer();
        System.setProperty(HTTP.SERVER, server.url());
        try {
            Activity main = openFromLauncher(this);
            for (int i = 0; i < 20; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            save(main);
        } finally {
            System.clearProperty(HTTP.SERVER);
            server.stop();
        }
    }

    /**
     * Starts WelcomeActivity and each screen it goes on to, until MainActivity, which it returns.
     * Answers of the server come in on other threads; the main looper's clock runs the screens'
     * delays (the welcome picture, the splash countdown). A non-null shots saves each screen.
     */
    public static Activity openFromLauncher(StartApp shots) throws Exception {
        return openFrom(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), shots);
    }

    /** Follows each screen current goes on to, until MainActivity, which it returns. */
    public static Activity openFrom(Activity current, StartApp shots) throws Exception {
        if (shots != null) shots.save(current);
        for (int i = 0; i < 300 && !(current instanceof MainActivity); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(screen, next).setup().get();
                if (shots != null) shots.save(current);
            }
        }
        assertTrue("the start did not reach MainActivity", current instanceof MainActivity);
        return current;
    }

    /** Saves the screen once its first answers (and pictures) are in: about 1 s of the main looper's clock. */
    private void save(Activity activity) throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start", (shot++) + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("StartApp: " + file);
    }
}
