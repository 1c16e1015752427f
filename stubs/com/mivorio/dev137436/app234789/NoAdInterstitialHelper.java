/*
 * Stand-in for the ad network's interstitial, which is not rebuilt: it never has an ad, so it
 * stays IDLE and show() runs the action at once.
 */
package com.mivorio.dev137436.app234789;

import android.app.Activity;

public class NoAdInterstitialHelper extends InterstitialHelperBase
{
	public NoAdInterstitialHelper()
	{
	}

	@Override
	protected boolean canShow(Activity activity)
	{
		return enabled && isLoaded();
	}

	// Drops the used ad (there is none) and asks for the next.
	@Override
	protected void reset()
	{
		AdLoader.loadAd();
	}

	// No ad can be loaded.
	@Override
	protected boolean load(Activity activity)
	{
		return false;
	}

	@Override
	protected boolean isLoaded()
	{
		return false;
	}

	@Override
	protected int getState()
	{
		return AdState.IDLE;
	}
}
