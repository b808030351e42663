/*
 * Launches the app's real entry screen against a local content server and saves a picture of the
 * home screen once it has loaded. The server URL is written to the app's preferences before
 * anything starts. The launcher activity is then resolved through the package manager and built.
 * The main looper is pumped until the home ad has shown, and then a little longer for images,
 * before the decor view is drawn into a bitmap and written as a PNG.
 */
package com.garreza.photo.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.ui.editor.helper.AppConfig;
import contentserver.ContentServer;

/**
 * Starts the app in its host, as Android does: the content server's stand-in runs on 127.0.0.1,
 * the launcher intent starts the activity the manifest names, and once the home list and its
 * pictures have come the home screen is drawn to target/screenshots/home.png. Not part of the test
 * run: mvn -q -B test -Dtest=HomeLauncher (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class HomeLauncher {
    @Test
    public void launch() throws Exception {
        // Port 0 lets the system pick a free port; the real port is read back from the server's
        // address for the URL.
        HttpServer server = ContentServer.start(0, new File("stubs/contentserver/www"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            // Written before the activity is built so the URL is in place when the app reads it;
            // commit writes synchronously.
            context.getSharedPreferences(AppConfig.PREFS, Context.MODE_PRIVATE).edit()
                    .putString(AppConfig.KEY_SERVER_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
            Robolectric.setupContentProvider(PicassoProvider.class);
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The class comes from the launcher intent, so whichever activity the manifest marks
            // as launcher is built; the later casts assume it is MainActivity.
            Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
            View root = activity.getWindow().getDecorView();
            // Waits up to 15 s of real time for adShown. Between checks it idles the main looper
            // and sleeps 50 ms, so callbacks posted from network threads can run.
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end && !((MainActivity) activity).adShown) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // Twenty rounds of a 50 ms sleep plus 100 ms of looper time give the images about a
            // second of real time and two seconds of clock.
            for (int i = 0; i < 20; i++) {
                // the pictures Picasso fetches from the content server; it batches them on the clock
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // setup has laid the decor view out at the 360x720 dp qualifier. Native graphics mode
            // makes draw render real pixels into this bitmap.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            File file = new File("target/screenshots/home.png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Checked only after the file is written, so a screenshot exists even when the ad
            // never arrived.
            assertTrue(((MainActivity) activity).adShown);
            System.out.println("Home screen: " + file.getAbsolutePath());
        } finally {
            // Stopped in finally so the port is released even when the launch or the assertion
            // fails.
            server.stop(0);
        }
    }
}
