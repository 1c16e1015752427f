package com.mivorio.dev137436.app234789;

/**
 *  Class Radio117340ShowItemInfo
 *
 *  Shows the track info using only what the audio item itself holds
 *
 */
final class Radio117340ShowItemInfo implements Runnable
{
	private final Radio117340 radio;
	private final AudioItem item;

	Radio117340ShowItemInfo(Radio117340 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.trackInfoScrollY = 0;
		// Artist, album and year are always empty here.
		radio.trackInfoTitle = item.title;
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.description;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
