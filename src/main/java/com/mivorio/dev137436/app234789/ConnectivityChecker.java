package com.mivorio.dev137436.app234789;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 *  Class ConnectivityChecker
 *
 *  Network state through ConnectivityManager, for code that has no Context at hand. The
 *  application calls init() when it starts; before that both checks answer false, since
 *  nothing can be checked and callers then skip network work rather than fail in it.
 */
public final class ConnectivityChecker
{
	private static Context appContext;

	private ConnectivityChecker()
	{
	}

	public static void init(Context context)
	{
		appContext = context.getApplicationContext();
	}

	private static NetworkInfo activeNetwork()
	{
		if (appContext == null)
		{
			return null;
		}
		return ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	/** True when a network is connected. */
	public static boolean isAvailable()
	{
		NetworkInfo info = activeNetwork();
		return (info != null) && info.isConnected();
	}

	/** True when the active, connected network is Wi-Fi. */
	public static boolean isOnWifi()
	{
		NetworkInfo info = activeNetwork();
		return (info != null) && info.isConnected() && (info.getType() == ConnectivityManager.TYPE_WIFI);
	}
}
