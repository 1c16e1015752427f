package com.mivorio.dev137436.app234789;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 *  Class ServiceBinder
 *
 *  The binder a local service hands to the screens that bind it. It holds the service weakly so
 *  that a client keeping the binder does not keep a destroyed service alive.
 */
public class ServiceBinder<T> extends Binder
{
	public final WeakReference<T> serviceRef;

	public ServiceBinder(T service)
	{
		this.serviceRef = new WeakReference<T>(service);
	}
}
