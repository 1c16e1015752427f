package com.mivorio.dev137436.app234789;

import android.widget.Toast;

/**
 *  Class Radio117340TrackInfoFailed
 *
 *  Tells the user that the track info could not be fetched
 *
 */
final class Radio117340TrackInfoFailed implements Runnable
{
	private final Radio117340 radio;

	Radio117340TrackInfoFailed(Radio117340 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		// radio serves as the Context for the toast, and removeDialog(3) runs first, as in the
		// success paths.
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
