/*
 * Starts MainActivity under Robolectric on a 360x640 dp xhdpi screen with native graphics, runs
 * queued main-thread work, draws the whole window into a bitmap and saves it as a PNG; it asserts
 * nothing.
 */
package org.eldefen.weightlogwidthbodyfat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.eldefen.weightlogwidthbodyfat.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start: opens MainActivity on Robolectric, the app's host here, and writes a picture of its
 * window to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShowMainScreen {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // This runs the tasks posted during setup, and any due within the next two seconds, before
        // the window is drawn.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        View window = activity.getWindow().getDecorView();
        // createBitmap throws when width or height is zero, so the decor view must already be laid
        // out.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // FileOutputStream creates no folders, so this throws unless target exists.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen written to target/main-screen.png");
    }
}
