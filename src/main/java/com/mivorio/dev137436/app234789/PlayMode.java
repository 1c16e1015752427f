package com.mivorio.dev137436.app234789;

/**
 *  How a track is played by default: streamed, or downloaded first. The names are the values of
 *  the DEFAULT_PLAY_MODE preference.
 */
public enum PlayMode
{
	STREAM,
	DOWNLOAD
}
