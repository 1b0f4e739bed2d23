/*
 * The native graphics mode makes draw produce real pixels, and the qualifiers fix a 360x640 dp
 * xhdpi screen, which is 720x1280 pixels at a density of 2.
 */
package com.norleria.icontrazioni;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part: launches the app's launcher activity under Robolectric and writes a PNG of its
 * screen. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        View screen = Robolectric.buildActivity(MainActivity.class).setup().visible().get()
                .getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; ARGB_8888 keeps full colour and alpha.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The screen.png system property overrides the output path, else target/home.png under the
        // working directory; it is made absolute so the printed path is unambiguous.
        File png = new File(System.getProperty("screen.png", "target/home.png")).getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so Android ignores the quality value of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Home screen written to " + png);
    }
}
