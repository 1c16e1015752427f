/*
 * Checks when InterstitialHelperBase runs the action handed to show. It runs at once when there is
 * no ad, when the ad is ready or when the load fails, and otherwise only after the ad ends.
 * FakeAdHelper plays the ad network's part: each test sets its state and load result by hand. The
 * action counts its runs in one counter, and the tests assert the exact total after each step. The
 * last test drives the static state receiver, which keeps the item of the first pause broadcast
 * after awaitingAudioItem is set; disarm resets that static state after every test.
 */
package com.mivorio.dev137436.app234789;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/** The interstitial helper's rules for when the entry's action runs. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperTest {
    private final AtomicInteger runs = new AtomicInteger();
    /**
     * A method reference, so every show call in a test hands over the same counting action.
     */
    private final Runnable action = runs::incrementAndGet;

    // An ad helper whose state and load result the test sets, as the real ad network would.
    private static class FakeAdHelper extends InterstitialHelperBase {
        /**
         * Tests move this between AdState values by hand to imitate the ad's lifecycle.
         */
        int state = AdState.IDLE;
        /**
         * When false, load reports failure, which makes show run the action at once.
         */
        boolean loads = true;

        /**
         * Showable only while READY, so canShow and isLoaded always agree.
         */
        @Override protected boolean canShow(Activity activity) { return isLoaded(); }
        @Override protected void reset() { state = AdState.IDLE; }
        @Override protected boolean load(Activity activity) { return loads; }
        @Override protected boolean isLoaded() { return state == AdState.READY; }
        @Override protected int getState() { return state; }
    }

    /**
     * The receiver registration and the static flag and item would otherwise carry over into the
     * next test.
     */
    @After
    public void disarm() {
        InterstitialHelperBase.unregisterStateReceiver(RuntimeEnvironment.getApplication());
        InterstitialHelperBase.awaitingAudioItem = false;
        InterstitialHelperBase.currentAudioItem = null;
    }

    @Test
    public void withNoAdTheActionRunsAtOnceAndOnce() {
        new NoAdInterstitialHelper().show(null, action);
        assertEquals(1, runs.get());

        // Across show and a later dismissal of the idle fake, the action runs once in total,
        // taking the count to 2.
        FakeAdHelper idle = new FakeAdHelper();
        idle.show(null, action);
        idle.state = AdState.SHOWN;
        idle.onDismissed();
        assertEquals(2, runs.get());
    }

    @Test
    public void aReadyAdRunsTheActionAtOnceAShowingOneWaitsForItsEndOrDismissal() {
        FakeAdHelper ad = new FakeAdHelper();
        // READY: show runs the action inside the call, so the count is 1.
        ad.state = AdState.READY;
        ad.show(null, action);
        assertEquals(1, runs.get());

        // While SHOWING, show leaves the action pending and a dismissal alone does not release it,
        // so the count stays 1.
        ad.state = AdState.SHOWING;
        ad.show(null, action);
        ad.onDismissed();
        assertEquals(1, runs.get());
        // The first session end runs the pending action; the second finds nothing pending, so the
        // total is 2, not 3.
        ad.onSessionEnd();
        ad.onSessionEnd();
        assertEquals(2, runs.get());

        // The action is pending again, but the session ends while the state is READY, so it stays
        // pending; only the dismissal once SHOWN brings the count to 3.
        ad.show(null, action);
        ad.state = AdState.READY;
        ad.onSessionEnd();
        assertEquals(2, runs.get());
        ad.state = AdState.SHOWN;
        ad.onDismissed();
        assertEquals(3, runs.get());
    }

    @Test
    public void aLoadThatFailsRunsTheActionAtOnce() {
        FakeAdHelper ad = new FakeAdHelper();
        // Even while SHOWING, a failed load makes show run the action at once.
        ad.state = AdState.SHOWING;
        ad.loads = false;
        ad.show(null, action);
        assertEquals(1, runs.get());
    }

    @Test
    public void theReceiverCatchesTheItemOnTheFirstPauseAfterItIsArmed() {
        Context app = RuntimeEnvironment.getApplication();
        // Registered on the application context; disarm unregisters it.
        InterstitialHelperBase.registerStateReceiver(app);
        AudioItem first = new AudioItem("First", "http://localhost/1", AudioItem.Kind.FILE);
        AudioItem second = new AudioItem("Second", "http://localhost/2", AudioItem.Kind.FILE);

        // Before arming, a pause is ignored.
        sendState(app, AudioService.PlaybackState.Paused, first);
        assertNull(InterstitialHelperBase.currentAudioItem);

        InterstitialHelperBase.awaitingAudioItem = true;
        // Only a Paused state is caught; Playing leaves the field null.
        sendState(app, AudioService.PlaybackState.Playing, first);
        assertNull(InterstitialHelperBase.currentAudioItem);
        sendState(app, AudioService.PlaybackState.Paused, first);
        // A second pause does not replace the item already caught, so the title stays First.
        sendState(app, AudioService.PlaybackState.Paused, second);
        assertEquals("First", InterstitialHelperBase.currentAudioItem.title);
    }

    // The broadcast AudioService sends when its state changes.
    private static void sendState(Context context, AudioService.PlaybackState state, AudioItem item) {
        // The action, the DEFAULT category and the extra keys must match the receiver's filter.
        // The state travels as its enum name.
        context.sendBroadcast(new Intent("com.mivorio.dev137436.app234789.broadcast.STATE_CHANGED")
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("com.mivorio.dev137436.app234789.extra.STATE", state.name())
                .putExtra("com.mivorio.dev137436.app234789.extra.CURRENT_ITEM", item));
        // Idling the main looper delivers the broadcast before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
