/*
 * Boots LoginActivity in Robolectric on a fixed 360x640dp xhdpi screen with native graphics,
 * keeping whatever cookies are held now. It then draws the window into a bitmap saved as a PNG and
 * prints the text of each TextView in tree order, with the hint shown when the text is empty.
 */
package com.allator.huahui1;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): boots LoginActivity in Robolectric, writes a screenshot to
 * target/start/login.png and prints the texts on screen. Run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Returns only once the start-up auto-login's progress bar is no longer visible, so the
        // screenshot shows the settled screen.
        LoginActivity activity = TestSupport.openLoginKeepingCookies();

        View root = activity.getWindow().getDecorView();
        // Under NATIVE graphics mode, draw renders real pixels into the bitmap at the decor view's
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/login.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Empty fields show their hint in parentheses; a view with neither text nor hint
            // prints (null).
            String shown = textView.getText().length() > 0 ? textView.getText().toString() : "(" + textView.getHint() + ")";
            System.out.println(view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
