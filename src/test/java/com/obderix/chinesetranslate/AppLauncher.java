/*
 * Drives the app from its first screen inside Robolectric and makes no assertion, so the run fails
 * only if a step throws. StubServer is started first, then each screen reached is handed to print,
 * which writes its visible views as an indented text tree to standard output and renders the same
 * window into a picture. The main looper clock is moved on by hand, because Robolectric runs
 * posted delays only when told to.
 */
package com.obderix.chinesetranslate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obderix.chinesetranslate.activity.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The README's start command: launches SplashActivity in Robolectric as Android would, lets the
 * splash delay pass and prints each screen that opens with the texts it shows (a tutorial is
 * left with its Skip button, as a user would). With -Dword=TEXT the word is typed on the main
 * screen and searched through the server stand-in. Screens are also saved as PNG pictures under
 * target/screens. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Started before any activity exists, so requests made while the splash runs already reach
        // it.
        StubServer.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // TestSupport.next is given the screen just shown, and its result is treated as the screen
        // that followed.
        Activity screen = TestSupport.next(splash);
        print(screen);
        if (screen instanceof TutorialActivity) {
            screen.findViewById(R.id.btn_skip).performClick();
            screen = TestSupport.next(screen);
            print(screen);
        }
        // With no word property the default is empty, and the run stops after the first real
        // screen.
        String word = System.getProperty("word", "");
        if (!word.isEmpty()) {
            EditText input = screen.findViewById(R.id.edit_input_search);
            input.setText(word);
            input.onEditorAction(EditorInfo.IME_ACTION_DONE);
            View progress = screen.findViewById(R.id.pb_search);
            // The progress bar leaving VISIBLE is taken as the sign that the lookups have ended;
            // one more idle second lets updates posted after that reach the views before printing.
            TestSupport.waitFor(() -> progress.getVisibility() != View.VISIBLE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            print(screen);
        }
    }

    /**
     * The picture file is named after the activity class only, so printing the same screen twice,
     * as the main screen before and after a search, overwrites the first picture.
     */
    private static void print(Activity activity) throws Exception {
        System.out.println("=== Screen: " + activity.getClass().getSimpleName() + " ===");
        printTree(activity.getWindow().getDecorView(), "");
        View root = activity.getWindow().getDecorView();
        // Fixed 720 by 1280 EXACTLY specs give every run the same layout, matching the bitmap size
        // below.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: " + file.getPath() + ")");
    }

    private static void printTree(View view, String indent) {
        // A hidden or fully transparent view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) {
            return;
        }
        // Only positive ids are looked up as resource names; a view without one, whose id is
        // View.NO_ID (-1), prints an empty id.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty box falls back to its hint, so an empty search field still shows what it
            // asks for.
            CharSequence shown = !TextUtils.isEmpty(text.getText()) ? text.getText() : text.getHint();
            if (!TextUtils.isEmpty(shown) || !id.isEmpty()) {
                System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": "
                        + (shown == null ? "" : shown.toString().replace('\n', ' ')));
            }
        } else if (view instanceof ImageView) {
            System.out.println(indent + "ImageView " + id
                    + (((ImageView) view).getDrawable() != null ? " (image drawn)" : " (no image)"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTree(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
