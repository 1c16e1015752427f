/*
 * Base for interstitial ad helpers. Subclasses supply loading and state, while show, onSessionEnd
 * and onDismissed decide when the caller's pending action runs and when AdLoader is asked for the
 * next ad. show stores the action, and runPendingAction runs it at most once. A single static
 * receiver records the current AudioItem from a Paused state broadcast while awaitingAudioItem is
 * set.
 */
package com.mivorio.dev137436.app234789;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class InterstitialHelperBase {

	public static class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action != null) {
					if (action.equals("com.mivorio.dev137436.app234789.broadcast.STATE_CHANGED")) {
						// The STATE extra must name a PlaybackState constant, since valueOf throws
						// for null or unknown text; only Paused is acted on.
						switch (AudioService.PlaybackState.valueOf(intent.getStringExtra("com.mivorio.dev137436.app234789.extra.STATE"))) {
							case Paused :
								if (awaitingAudioItem) {
									InterstitialHelperBase.currentAudioItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev137436.app234789.extra.CURRENT_ITEM");
									awaitingAudioItem = false;
									return;
								}
								return;
							default :
								return;
						}
					}
				}
			}
		}
	}

	static boolean audioActive = false;
	static boolean awaitingAudioItem = false;
	static Context appContext;
	static AudioItem currentAudioItem;
	boolean enabled = true;
	private Runnable pendingAction;
	private static AudioServiceReceiver stateReceiver;

	protected abstract boolean canShow(Activity activity);

	protected abstract void reset();

	protected abstract boolean load(Activity activity);

    protected abstract boolean isLoaded();

    protected abstract int getState();

	protected void onHidden() {

	}

	/**
	 * In IDLE the action runs before load is tried. Otherwise it runs at once only if load fails
	 * or the state is READY, and is left for onSessionEnd or onDismissed.
	 */
	public final boolean show(Activity activity, Runnable action) {
		this.pendingAction = action;
		if (getState() == AdState.IDLE) {
			runPendingAction();
			AdLoader.loadAd();
		}
		boolean result = load(activity);
		if (!result || getState() == AdState.READY) {
			runPendingAction();
			AdLoader.loadAd();
		}
		return result;
	}

	/**
	 * The action is cleared after it runs, so each one runs once however many paths reach here.
	 */
	private void runPendingAction() {
		if (pendingAction != null) {
			pendingAction.run();
			pendingAction = null;
		}
	}

    /**
     * Registers at most one shared receiver; further calls do nothing until
     * unregisterStateReceiver clears it.
     */
    static void registerStateReceiver(Context context) {
        if (stateReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app234789.broadcast.STATE_CHANGED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            stateReceiver = new AudioServiceReceiver();
            context.registerReceiver(stateReceiver, filter);
        }
    }

    static void unregisterStateReceiver(Context context) {
        if (stateReceiver != null) {
            // An IllegalArgumentException from a context that does not hold the receiver is
            // logged, and the field is cleared anyway so a later register starts fresh.
            try {
                context.unregisterReceiver(stateReceiver);
            } catch (IllegalArgumentException ia_e) {
                ia_e.printStackTrace();
            }
            stateReceiver = null;
        }
    }

    /**
     * Runs the action only when the ad reached SHOWING or SHOWN, whereas onDismissed below
     * requires SHOWN; both always request the next ad.
     */
    protected final void onSessionEnd() {
        if (getState() == AdState.SHOWING || getState() == AdState.SHOWN) {
            runPendingAction();
        }
        AdLoader.loadAd();
    }

    protected final void onDismissed() {
        if (getState() == AdState.SHOWN) {
            runPendingAction();
        }
        AdLoader.loadAd();
    }
}
