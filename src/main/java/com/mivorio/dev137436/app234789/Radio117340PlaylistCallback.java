package com.mivorio.dev137436.app234789;

/**
 *  Class Radio117340PlaylistCallback
 *
 *  Call-back for the playlist fetched for an audio item
 *
 */
final class Radio117340PlaylistCallback
	implements MetadataFetchTask.PlaylistCallback
{
	private final Radio117340 radio;
    private final AudioItem item;

	Radio117340PlaylistCallback(Radio117340 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
    public final void onPlaylistResult(PlaylistResult newPlaylist)
	{
		radio.showTrackInfo(item, newPlaylist);
	}

	@Override
	public final void onError(String streamUrl, int errorId)
	{
		switch (errorId) {
		// Only ids -3 and -1 store the stream URL. Any other id leaves lastBadStatusUrl unchanged.
		case -3:
		case -1:
			// Remember the page that came back
			radio.lastBadStatusUrl = streamUrl;
			break;

		default:
			break;
		}
	}
}
