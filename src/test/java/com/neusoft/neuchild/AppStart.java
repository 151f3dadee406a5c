/*
 * Starts the test Backend, then launches StartPageActivity with a launcher intent under
 * Robolectric with native graphics. It waits until the start page's what's-new layout is visible,
 * then draws the window's decor view into an ARGB_8888 bitmap and writes it as a PNG. The test has
 * no assertions of its own; it fails only if a call in it throws.
 */
package com.neusoft.neuchild;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.neusoft.neuchild.activity.StartPageActivity;
import com.neusoft.neuchild.test.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as its users do (README: mvn test -Dtest=AppStart): the replacement server, then
 * the launcher activity, and leaves a picture of the first screen in target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend.start();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartPageActivity activity = Robolectric.buildActivity(StartPageActivity.class, intent).setup().get();
        // Drawing only after this layout shows means the picture holds the loaded first screen
        // rather than an empty one.
        Backend.waitFor(() -> activity.findViewById(
                com.neusoft.neuchild.xuetang.teacher.R.id.aspWhatIsNewLayout).getVisibility() == View.VISIBLE, 10);

        View root = activity.getWindow().getDecorView();
        // The size is taken from the decor view after setup; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File("target/first-screen.png"))) {
            // PNG is lossless, so the quality 100 has no effect. The target directory must already
            // exist for the stream to open.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
