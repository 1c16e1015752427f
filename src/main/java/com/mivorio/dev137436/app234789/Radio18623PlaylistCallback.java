package com.mivorio.dev137436.app234789;

final class Radio18623PlaylistCallback implements MetadataFetchTask.PlaylistCallback {
   final Radio18623 radio;
   final AudioItem item;

   Radio18623PlaylistCallback(Radio18623 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onPlaylistResult(PlaylistResult result) {
      // Only error codes -3 and -1 keep the stream URL on the radio. Every other code is
      // ignored.
      radio.showTrackInfo(this.item, result);
   }

   @Override
   public final void onError(String streamUrl, int error) {
      switch(error) {
         case -3:
         case -1:
            radio.lastBadStatusUrl = streamUrl;
         default:
      }
   }
}
