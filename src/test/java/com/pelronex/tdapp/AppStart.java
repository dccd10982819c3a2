/*
 * Starts TestHost's server on stubs/data, launches MainActivity under Robolectric and waits until
 * the list wrapper has at least one row. It then prints the action bar title and the text of every
 * visible TextView, and saves a PNG of the whole window.
 */
package com.pelronex.tdapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelronex.tdapp.stubs.MatchDataServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: launches MainActivity under Robolectric with the stand-in server serving
 * stubs/data, does the host's part, then prints the texts on screen and writes
 * target/start-screen.png. Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server is started before the activity is built, and the finally block stops it even
        // if a wait or the capture throws.
        MatchDataServer server = TestHost.serve(new File("stubs/data"));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestHost.runUntil(() -> {
                LinearLayout list = (LinearLayout) activity.findViewById(R.id.custom_list_wrapper);
                return list != null && list.getChildCount() > 0;
            });
            // The extra runFor after the rows appear gives pending work time to finish before the
            // screen is read.
            TestHost.runFor(1000);

            View root = activity.getWindow().getDecorView();
            System.out.println("---- " + activity.getActionBar().getTitle() + " ----");
            printTexts(root);

            // The bitmap takes the decor view's laid-out size, and drawing the view into it
            // captures the window as rendered.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("---- screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped along with all its children. The rest are walked
        // depth first, so texts print in child order, including buttons, since Button is a
        // TextView.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
