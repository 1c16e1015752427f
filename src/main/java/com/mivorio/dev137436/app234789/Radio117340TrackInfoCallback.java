/*
 * Takes the result of a track-info load for one audio item, fills the radio's trackInfo fields
 * from the item and the loaded info, then closes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev137436.app234789;

/**
 *  Class Radio117340TrackInfoCallback
 *
 *  Call-back for track metadata fetches
 *
 */
final class Radio117340TrackInfoCallback
	implements LoadCallback
{
	private final Radio117340 radio;
    private final AudioItem item;

	Radio117340TrackInfoCallback(Radio117340 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onLoaded(TrackInfo info)
	{
		radio.removeDialog(3);

		radio.trackInfoScrollY = 0;

		radio.trackInfoTitle = item.title;
		// A null info sets artist, album and year to empty strings, so no values from an earlier
		// track are left behind.
		if (info != null) {
			radio.trackInfoArtist = info.artist;
			radio.trackInfoAlbum = info.album;
			radio.trackInfoYear = info.year;
		}
		else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.description;
    		
		// All six text fields are set before showDialog(2), whichever branch ran.

		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
