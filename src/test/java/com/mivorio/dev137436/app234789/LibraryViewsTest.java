/*
 * Exercises the custom views and the Glide module under Robolectric. The drawing tests place a
 * view in a 100×200 FrameLayout through drawInParent and inspect what reaches a canvas. A
 * RecordingCanvas captures the scrim layouts' inset strips, and a canvas that claims hardware
 * acceleration feeds the texture-limit layout. The web view test sends touch events straight to
 * onTouchEvent and logs its parent's nested-scroll callbacks. The focus test inflates the radio
 * controls layout, and the Glide test applies each manifest module to a builder that records the
 * decode format it is asked for.
 */
package com.mivorio.dev137436.app234789;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The custom views and the Glide module. */
@RunWith(RobolectricTestRunner.class)
public class LibraryViewsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own set-up Activity as
     * context and theme.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    // A canvas that records the rectangles drawn on it.
    private static class RecordingCanvas extends Canvas {
        /**
         * Each rect is copied so that later changes to the Rect passed in do not alter the record.
         */
        final List<Rect> rects = new ArrayList<>();

        @Override
        public void drawRect(Rect rect, Paint paint) {
            rects.add(new Rect(rect));
        }
    }

    // Draws the view as its parent does, which skips a view that will not draw.
    private static <C extends Canvas> C drawInParent(View view, C canvas) {
        // Sized exactly 100×200 so the strip coordinates asserted below are fixed. The view is
        // removed at the end so a later call can add it to a new parent.
        FrameLayout parent = new FrameLayout(view.getContext());
        parent.addView(view, new FrameLayout.LayoutParams(100, 200));
        parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 100, 200);
        parent.draw(canvas);
        parent.removeView(view);
        return canvas;
    }

    @Test
    public void scrimLayoutsPaintTheInsetStripsOnceInsetsArrive() throws Exception {
        // insetForeground gives the scrim a colour to paint the strips with.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.insetForeground, "@color/primary").build();
        // Each of the three layouts is built through its (Context, AttributeSet) constructor and
        // checked against the same expectations.
        for (Class<? extends ViewGroup> kind : Arrays.asList(ScrimInsetsFrameLayout.class, ScrimInsetsLinearLayout.class, ScrimInsetsRelativeLayout.class)) {
            ViewGroup scrim = kind.getConstructor(Context.class, AttributeSet.class).newInstance(activity, attrs);
            // Before any insets arrive, nothing is drawn; the class name labels a failure.
            assertEquals(kind.getSimpleName(), 0, drawInParent(scrim, new RecordingCanvas()).rects.size());

            // The insets are left 5, top 10, right 6 and bottom 20. The layout consumes them all,
            // so none are passed on to its children.
            WindowInsets left = scrim.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(5, 10, 6, 20)).build());
            assertEquals(Insets.NONE, left.getSystemWindowInsets());
            // On a 100×200 view: the top strip is y 0..10 and the bottom strip is y
            // 200−20=180..200. The side strips fill the gap between them (y 10..180), at x 0..5
            // and x 100−6=94..100, drawn in that order.
            assertEquals(kind.getSimpleName(), Arrays.asList(new Rect(0, 0, 100, 10), new Rect(0, 180, 100, 200), new Rect(0, 10, 5, 180), new Rect(94, 10, 100, 180)),
                    drawInParent(scrim, new RecordingCanvas()).rects);
        }
    }

    @Test
    public void textureLayoutRecordsTheLimitsOfAnAcceleratedCanvasThenStopsDrawing() {
        // Reports itself accelerated with limits of 4096×2048, which the layout copies into
        // TextureLimits when it draws.
        Canvas accelerated = new Canvas() {
            // Set after construction: the Canvas constructor makes no raster for an accelerated canvas.
            boolean gpu = true;
            @Override public boolean isHardwareAccelerated() { return gpu; }
            @Override public int getMaximumBitmapWidth() { return 4096; }
            @Override public int getMaximumBitmapHeight() { return 2048; }
        };
        MaxTextureSizeLinearLayout layout = new MaxTextureSizeLinearLayout(activity, Robolectric.buildAttributeSet().build());
        drawInParent(layout, accelerated);
        assertEquals(4096, TextureLimits.maxBitmapWidth);
        assertEquals(2048, TextureLimits.maxBitmapHeight);

        // After its first accelerated draw the layout no longer draws, so the parent skips it and
        // the cleared width stays 0.
        TextureLimits.maxBitmapWidth = 0;
        drawInParent(layout, accelerated);
        assertEquals(0, TextureLimits.maxBitmapWidth);
    }

    @Test
    public void webViewHandsADragToItsNestedScrollingParentFirst() {
        List<String> seen = new ArrayList<>();
        FrameLayout parent = new FrameLayout(activity) {
            // Accepts only vertical nested scrolls, so the web view's vertical drag starts one
            // with this parent.
            @Override public boolean onStartNestedScroll(View child, View target, int axes) { return axes == View.SCROLL_AXIS_VERTICAL; }
            // Logs the dy it is offered and claims −5 of it.
            @Override public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
                seen.add("parent " + dy);
                consumed[1] = -5;
            }
            @Override public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
                // Logs what the web view scrolled and what it left over after the parent's share.
                seen.add("parent after " + dyConsumed + " " + dyUnconsumed);
            }
            @Override public void onStopNestedScroll(View target) { seen.add("stop"); }
        };
        NestedScrollWebView web = new NestedScrollWebView(activity, Robolectric.buildAttributeSet().build());
        parent.addView(web);
        // Robolectric's WebView handles no touch, so View.dispatchTouchEvent would end the gesture
        // on DOWN; the drag goes to the view's touch handler as a WebView that takes DOWN gets it.
        long now = SystemClock.uptimeMillis();
        // A pull down at the top: the parent takes 5 of 20 px, the web view none, 15 are left over.
        web.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 480, 0));
        web.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 500, 0));
        // UP ends the nested scroll, which logs stop.
        web.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 500, 0));
        // Moving from y 480 to 500 offers dy −20. The parent takes −5, the page scrolls 0, and −20
        // − (−5) = −15 is passed on as unconsumed.
        assertEquals(Arrays.asList("parent -20", "parent after 0 -15", "stop"), seen);
    }

    @Test
    public void scrollingTextViewKeepsFocusForItsMarquee() {
        // This layout holds the marquee title inside the music_controls row.
        activity.setContentView(R.layout.radio_controls);
        ScrollingTextView title = activity.findViewById(R.id.track_title);
        // A second, focusable view joins the same row and takes focus.
        Button other = new Button(activity);
        ((LinearLayout) activity.findViewById(R.id.music_controls)).addView(other);
        other.requestFocus();
        assertTrue(other.isFocused());
        // The title still reports focus while the button holds it, which a TextView marquee needs
        // in order to keep scrolling.
        assertTrue(title.isFocused());
    }

    @Test
    public void glideModuleAsksForArgb8888() {
        final List<DecodeFormat> asked = new ArrayList<>();
        // Records every decode format a module sets, then lets the builder apply it as usual.
        GlideBuilder builder = new GlideBuilder(activity) {
            @Override
            public GlideBuilder setDecodeFormat(DecodeFormat format) {
                asked.add(format);
                return super.setDecodeFormat(format);
            }
        };
        // Reads the Glide modules declared in the manifest and applies each one to the recording
        // builder.
        for (GlideModule module : new ManifestParser(activity).parse()) {
            module.applyOptions(activity, builder);
        }
        // Exactly one call asking for ARGB_8888 is expected; a second call or a second module
        // asking for a format would fail this.
        assertEquals(Arrays.asList(DecodeFormat.PREFER_ARGB_8888), asked);
    }
}
