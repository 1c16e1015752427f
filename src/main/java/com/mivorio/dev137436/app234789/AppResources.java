package com.mivorio.dev137436.app234789;

/**
 *  Class AppResources
 *
 *  Resource ids the app's views read under their own names.
 */
public final class AppResources
{
	public static final class Styleable
	{
		// The scrim views' attributes: index 0 is insetForeground, the scrim drawable.
		public static final int[] ScrimInsetsFrameLayout = R.styleable.ScrimInsetsFrameLayout;
	}
}
