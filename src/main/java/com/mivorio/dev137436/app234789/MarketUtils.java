package com.mivorio.dev137436.app234789;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 *  Class MarketUtils
 *
 *  Which store the device uses, and opening a store link with a web link as fallback.
 */
public final class MarketUtils
{
	// Base link of an alternative market; empty while the app uses the default store.
	public static String alternateMarketBase = "";

	private MarketUtils()
	{
	}

	public static boolean isAmazonMarket()
	{
		return "Amazon".equals(Build.MANUFACTURER);
	}

	// The app id of a Play sublink "details?id=<app>[&...]"; "" when the sublink names no app.
	public static String getAmazonAppPath(String sublink)
	{
		if (sublink.startsWith("details?")) {
			for (String param : sublink.substring("details?".length()).split("&")) {
				if (param.startsWith("id=")) {
					return param.substring("id=".length());
				}
			}
		}
		return "";
	}

	public static boolean isAlternateMarket()
	{
		return alternateMarketBase != null && alternateMarketBase.length() > 0;
	}

	public static String getAlternateMarketUrl(Context context, String sublink)
	{
		return alternateMarketBase + sublink;
	}

	// Opens the market link when an app handles it, else the browser link.
	public static void openMarketLink(Context context, String marketUri, String browserUri)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			intent.setData(Uri.parse(browserUri));
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
