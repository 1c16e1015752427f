package com.mivorio.dev137436.app234789;

/**
 *  Interface LoadCallback
 *
 *  Receives the tags of a track on the main thread; info is never null.
 *
 */
interface LoadCallback
{
	void onLoaded(TrackInfo info);
}
