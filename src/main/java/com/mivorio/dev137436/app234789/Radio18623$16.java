package com.mivorio.dev137436.app234789;

final class Radio18623$16 implements LoadCallback {
   final Radio18623 radio;
   final AudioItem item;

   Radio18623$16(Radio18623 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onTrackInfoLoaded(TrackInfo trackInfo) {
      // Dialog 3 is removed before any field is set. Dialog 2 is shown last, after the view has
      // been refreshed.
      this.radio.removeDialog(3);
      Radio18623.resetTrackInfo(this.radio);
      this.radio.trackInfoTitle = this.item.title;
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
      Radio18623.updateTrackInfoFields(this.radio);
      this.radio.showingTrackInfo = true;
      Radio18623.refreshTrackInfoView(this.radio);
      this.radio.showDialog(2);
   }
}
