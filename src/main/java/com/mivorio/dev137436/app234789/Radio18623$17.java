package com.mivorio.dev137436.app234789;

final class Radio18623$17 implements Runnable {
   final Radio18623 radio;
   final AudioItem item;

   Radio18623$17(Radio18623 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void run() {
      // These are the same fields as the loaded-info path, but artist, album and year are always
      // empty. Here the view refresh runs before the fields are set.
      this.radio.removeDialog(3);
      Radio18623.resetTrackInfo(this.radio);
      Radio18623.refreshTrackInfoView(this.radio);
      this.radio.trackInfoTitle = this.item.title;
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.description;
      Radio18623.updateTrackInfoFields(this.radio);
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
   }
}
