package com.mivorio.dev137436.app234789;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

/**
 *  Class ThemeUtils
 *
 *  Reads colours from the app's themes, such as the toolbar theme.
 */
final class ThemeUtils
{
	private ThemeUtils()
	{
	}

	// The resource that an attribute of the context's theme points at, or 0.
	static int resolveThemeAttr(Context context, int attr)
	{
		TypedValue value = new TypedValue();
		return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
	}

	// A theme made of the given style.
	static Resources.Theme resolveTheme(Context context, int styleResId)
	{
		Resources.Theme theme = context.getResources().newTheme();
		theme.applyStyle(styleResId, true);
		return theme;
	}

	// The primary text colour of the theme, white when it sets none.
	static int getColor(Resources.Theme theme)
	{
		return getThemeColor(theme, android.R.attr.textColorPrimary, Color.WHITE);
	}

	// The accent colour of the theme, or the given colour when it sets none.
	static int getAccentColor(Resources.Theme theme, int defaultColor)
	{
		return getThemeColor(theme, android.R.attr.colorAccent, defaultColor);
	}

	private static int getThemeColor(Resources.Theme theme, int attr, int defaultColor)
	{
		TypedArray values = theme.obtainStyledAttributes(new int[] { attr });
		int color = values.getColor(0, defaultColor);
		values.recycle();
		return color;
	}
}
