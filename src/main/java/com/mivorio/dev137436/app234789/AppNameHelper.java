package com.mivorio.dev137436.app234789;

import android.content.Context;

/**
 *  Class AppNameHelper
 *
 *  The app's name, for texts such as the share message.
 */
final class AppNameHelper
{
	private AppNameHelper()
	{
	}

	// The string resource of the app's name.
	static int getAppNameResId(Context context)
	{
		return context.getApplicationInfo().labelRes;
	}

	static String getAppName(Context context, int nameResId)
	{
		if (nameResId > 0) {
			return context.getString(nameResId);
		}
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}
