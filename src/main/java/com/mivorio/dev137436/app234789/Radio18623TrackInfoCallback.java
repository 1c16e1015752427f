/*
 * Copies the result of a track-info load into the radio's track-info fields and then shows dialog
 * 2. The title and description always come from the queued item, never from the loaded tags.
 */
package com.mivorio.dev137436.app234789;

final class Radio18623TrackInfoCallback implements LoadCallback {
   final Radio18623 radio;
   final AudioItem item;

   Radio18623TrackInfoCallback(Radio18623 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onLoaded(TrackInfo trackInfo) {
      // Dialog 3 is removed before any field is set. Dialog 2 is shown last; preparing it fills
      // the view.
      this.radio.removeDialog(3);
      this.radio.trackInfoScrollY = 0;
      this.radio.trackInfoTitle = this.item.title;
      // A null result leaves artist, album and year empty, which matches the item-only path in
      // Radio18623ShowItemInfo.
      if (trackInfo != null) {
         this.radio.trackInfoArtist = trackInfo.artist;
         this.radio.trackInfoAlbum = trackInfo.album;
         this.radio.trackInfoYear = trackInfo.year;
      } else {
         this.radio.trackInfoArtist = "";
         this.radio.trackInfoAlbum = "";
         this.radio.trackInfoYear = "";
      }

      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.description;
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
   }
}
