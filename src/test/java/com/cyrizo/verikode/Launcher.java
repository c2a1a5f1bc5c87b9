/*
 * Runs the app's whole start-up in Robolectric, prints what the user would see and saves it as a
 * PNG. AppHost.boot() starts the server that the app calls, and the activity AppHost.follow
 * returns is the one inspected. If a dialog is showing, its text is printed too, and its window
 * replaces the activity's as the screenshot. print walks the view tree and prints text; snapshot
 * renders one view into a bitmap.
 */
package com.cyrizo.verikode;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrizo.verikode.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

/**
 * The start command's host (README: mvn -q test -Pstart), left out of the test run. Robolectric
 * stands in for the phone: the server replacement runs on a free loopback port, Remote Config
 * points at it, SplashActivity is launched and every activity it starts is launched in turn;
 * then the screen reached is printed and saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        AppServer server = AppHost.boot();
        Activity activity = AppHost.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());

        System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        View screen = activity.getWindow().getDecorView();
        print(screen, "  ");
        // The most recent dialog can be one that was already dismissed, so isShowing() decides
        // whether it belongs to the current screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            // Reassigning screen makes the saved PNG show the dialog rather than the activity
            // behind it.
            screen = dialog.getWindow().getDecorView();
            print(screen, "  ");
        }
        // The relative path resolves against the working directory, so the target folder must
        // already exist or FileOutputStream throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality value of 100.
            snapshot(screen).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * A view that is INVISIBLE or GONE returns at once, so none of its children are printed
     * either.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextView subclasses, so their text is printed too; views
        // with empty text are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The indent is passed on unchanged, so the output is a flat list with no nesting.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static Bitmap snapshot(View view) {
        // A view that was never laid out has width or height 0, and createBitmap throws on a size
        // of 0, so 480×800 is used in that case.
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
