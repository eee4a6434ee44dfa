/*
 * Renders the app's start screen for inspection rather than asserting anything. It builds
 * NavigationDrawer at 360 by 640 dp xhdpi with native graphics, waits for the home grid, prints
 * every visible text and saves a PNG of the window.
 */
package com.cyvaria;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The README's start: launches NavigationDrawer against the store's stand-in, prints the texts on
 * the screen and writes target/start.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends StoreTestBase {

    @Test
    public void start() throws Exception {
        final NavigationDrawer activity = Robolectric.buildActivity(NavigationDrawer.class).setup().get();
        final GridView home = (GridView) activity.findViewById(com.magento.R.id.gv_home);
        waitFor(() -> home.getAdapter() != null && home.getChildCount() > 0);
        // Once the grid has rows, a further second of real sleeps and looper idling gives
        // background image loads time to finish.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        View window = activity.getWindow().getDecorView();
        for (String text : texts(window))
            System.out.println(text);
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap)); // starts the images' cross-fade from their placeholders
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The second draw, after the looper has run 500 ms, captures the images once their fade is
        // over.
        window.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
    }
}
