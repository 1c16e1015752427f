package com.mivorio.dev137436.app234789;

final class Radio18623ShowItemInfo implements Runnable {
   final Radio18623 radio;
   final AudioItem item;

   Radio18623ShowItemInfo(Radio18623 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void run() {
      // These are the same fields as the loaded-info path, but artist, album and year are always
      // empty.
      this.radio.removeDialog(3);
      this.radio.trackInfoScrollY = 0;
      this.radio.trackInfoTitle = this.item.title;
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.description;
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
   }
}
