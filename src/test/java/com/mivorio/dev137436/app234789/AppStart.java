/*
 * Starts the real home activity against a local station on the fixed port 8765 and can follow one
 * tapped entry into the next screen. It then prints the visible text and renders the decor view
 * off screen at 480×800. The finally block stops the station even when a step throws.
 */
package com.mivorio.dev137436.app234789;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import station.StationServer;

/**
 * Starts the app as its launcher does, under Robolectric: the station stand-in runs on this
 * machine, the home screen opens, and with -Dopen=N the N-th home entry is tapped. Prints the
 * texts on the screen and writes a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        StationServer station = new StationServer(8765, 32);
        station.start();
        try {
            ServiceHost host = new ServiceHost();
            Activity screen = Robolectric.buildActivity(HomeActivity.class).setup().get();
            String open = System.getProperty("open");
            if (open != null) {
                ListActivity home = (ListActivity) screen;
                // The property is taken as a list position; a value that is not a number throws
                // NumberFormatException.
                home.getListView().performItemClick(null, Integer.parseInt(open), 0);
                Intent next = shadowOf(home).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    // An explicit intent becomes the next activity. It is built with that intent,
                    // so it sees the same extras and data, and the printout and picture come from
                    // it.
                    screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                } else if (next != null) {
                    // An intent without a component is only reported by its data.
                    System.out.println("Opened: " + next.getData());
                }
                // This condition is never true, so it never ends the wait early; how long the wait
                // lasts is up to ServiceHost.
                host.runUntil(() -> false);
            }
            System.out.println("Screen: " + (screen.getActionBar() != null ? screen.getActionBar().getTitle() : screen.getTitle()));
            View root = screen.getWindow().getDecorView();
            printTexts(root);
            // The decor view is on no real display, so it is measured at exactly 480×800 and laid
            // out before it can draw at that size.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            // The target folder must already exist, because FileOutputStream throws rather than
            // create it.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/screen.png");
        } finally {
            station.stop();
        }
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass, such as a Button, counts here; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
