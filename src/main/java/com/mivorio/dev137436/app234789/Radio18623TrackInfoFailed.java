/*
 * When a track-info fetch fails, drops the pending dialog 3 and tells the user with a long toast
 * instead of opening dialog 2.
 */
package com.mivorio.dev137436.app234789;

import android.widget.Toast;

final class Radio18623TrackInfoFailed implements Runnable {
   final Radio18623 radio;

   Radio18623TrackInfoFailed(Radio18623 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      // Dialog 3 is closed first.
      Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
