package com.mivorio.dev137436.app234789;

/**
 *  Class TextureLimits
 *
 *  The largest bitmap a hardware-accelerated canvas can draw, as MaxTextureSizeLinearLayout
 *  reads it on its first frame (0 until then).
 */
public final class TextureLimits
{
	public static int maxBitmapWidth;
	public static int maxBitmapHeight;
}
