package com.mivorio.dev137436.app234789;

/**
 *  Class AdState
 *
 *  The states of an interstitial ad, as InterstitialHelperBase reads them.
 */
public final class AdState
{
	public static final int IDLE = 0;
	public static final int READY = 1;
	public static final int SHOWING = 2;
	public static final int SHOWN = 3;

	private AdState()
	{
	}
}
