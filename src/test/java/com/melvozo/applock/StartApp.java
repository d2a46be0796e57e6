/*
 * Runs the app start under Robolectric. It resumes the manifest's launcher activity, starts
 * LockService from the next recorded startService intent and drains the main looper. It then
 * renders the activity's window to target/home.png.
 */
package com.melvozo.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, run by the README's start command: Robolectric is the host. Resolves the
 * launcher activity from the manifest, resumes it, starts the service it asked for and saves a
 * picture of its window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so its window is
        // attached and laid out before it is drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // Robolectric only records startService requests, so the service is built and started here
        // with that intent; startCommand passes flags 0 and start id 1.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LockService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        // The window's size comes from the layout done during setup(), and NATIVE graphics mode
        // makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/home.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + " and " + service.getComponent().getClassName() + "; window saved to " + png);
    }
}
