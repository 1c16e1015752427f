package com.mivorio.dev137436.app234789;

import android.os.Handler;
import android.os.Looper;

/**
 *  Class BlinkScheduler
 *
 *  Runs a task on the main thread every half second from start() until stop().
 */
public class BlinkScheduler
{
	private static final long INTERVAL_MILLIS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick;

	public BlinkScheduler(final Runnable task)
	{
		this.tick = new Runnable() {
			@Override
			public void run()
			{
				task.run();
				handler.postDelayed(this, INTERVAL_MILLIS);
			}
		};
	}

	// Starting again while running keeps a single schedule.
	public void start()
	{
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, INTERVAL_MILLIS);
	}

	public void stop()
	{
		handler.removeCallbacks(tick);
	}
}
