package com.mivorio.dev137436.app234789;

import android.app.Application;

/**
 *  Class MivorioApplication
 *
 *  Where the app starts: hands the app's context to the connectivity checks.
 */
public class MivorioApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		ConnectivityChecker.init(this);
	}
}
