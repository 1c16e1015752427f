/*
 * Stand-in for the ad network, which is not rebuilt: it never has an ad, so every request goes
 * unfilled and the screen's ad container stays hidden.
 */
package com.mivorio.dev137436.app234789;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public final class AdLoader
{
	// The ad container of the screen shown last; held weakly so a closed screen is not kept.
	private static WeakReference<LinearLayout> adLayout;

	private AdLoader()
	{
	}

	// Asks for an ad. None comes, so the container is hidden.
	public static void loadAd()
	{
		LinearLayout layout = adLayout == null ? null : adLayout.get();
		if (layout != null) {
			layout.setVisibility(View.GONE);
		}
	}

	public static void onActivityStop(Activity activity)
	{
		LinearLayout layout = adLayout == null ? null : adLayout.get();
		if (layout != null && layout.getContext() == activity) {
			adLayout = null;
		}
	}

	public static void attach(Activity activity, LinearLayout layout)
	{
		adLayout = new WeakReference<LinearLayout>(layout);
		loadAd();
	}

	public static void reload()
	{
		loadAd();
	}
}
