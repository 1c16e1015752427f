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
      // Dialog 3 is closed first. Duration 1 is Toast.LENGTH_LONG.
      Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
   }
}
