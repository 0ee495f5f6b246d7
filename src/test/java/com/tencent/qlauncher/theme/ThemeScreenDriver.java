/*
 * Waits until the previews hold decoded bitmaps, then reports the screen both as text lines and as
 * an image drawn from the decor view; it asserts nothing, so it fails only on an exception.
 */
package com.tencent.qlauncher.theme;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qlauncher.theme216.R;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would: the application from the manifest, ThemeDetailActivity, and
 * the main looper. It prints what the screen shows and saves it to target/theme-screen.png.
 * Surefire runs it only when it is named (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeScreenDriver {

    @Test
    public void start() throws Exception {
        ThemeDetailActivity activity = Robolectric.buildActivity(ThemeDetailActivity.class).setup().get();
        ViewGroup pages = activity.findViewById(R.id.app_theme_viewpager);
        // Up to 100 turns of 50 ms, about five seconds, idling the main looper so images loaded
        // elsewhere are delivered; if they never load, the screen is still printed and saved as it
        // stands.
        for (int i = 0; i < 100 && !previewsLoaded(pages); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("title:  " + ((TextView) activity.findViewById(R.id.app_theme_detail_title)).getText());
        System.out.println("info:   " + ((TextView) activity.findViewById(R.id.app_theme_author)).getText());
        System.out.println("        " + ((TextView) activity.findViewById(R.id.app_theme_update_date)).getText());
        System.out.println("        " + ((TextView) activity.findViewById(R.id.app_theme_info)).getText());
        System.out.println("pages:  " + pages.getChildCount());
        System.out.println("button: " + ((TextView) activity.findViewById(R.id.app_theme_apply)).getText());

        // Sized from the decor view after setup has laid it out; with the native graphics mode the
        // draw call paints real pixels into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/theme-screen.png")) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/theme-screen.png");
        activity.finish();
    }

    /**
     * Child 0 is skipped; every child from index 1 on must be an ImageView, else the cast throws,
     * and must hold a BitmapDrawable. A pager with one child or none counts as loaded at once.
     */
    private static boolean previewsLoaded(ViewGroup pages) {
        for (int i = 1; i < pages.getChildCount(); i++) {
            if (!(((ImageView) pages.getChildAt(i)).getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
        }
        return true;
    }
}
