package com.mivorio.dev137436.app234789;

/**
 *  Class TrackInfo
 *
 *  Tags read from a track file; a tag that could not be read is "" (never null).
 *
 */
public class TrackInfo
{
	public String title = "";
	public String artist = "";
	public String album = "";
	public String year = "";
}
