/*
 * A TextView that always reports itself as focused, which keeps focus-dependent behaviour such as
 * marquee scrolling running without real focus.
 */
package com.mivorio.dev137436.app234789;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {
   public ScrollingTextView(Context context) {
      super(context);
   }

   public ScrollingTextView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   @Override
   public boolean isFocused() {
      return true;
   }

   /**
    * Focus-loss events are dropped and only gains are passed to super, so the view never sees its
    * focus, or its window's focus, as lost.
    */
   @Override
   protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
      if (focused) {
         super.onFocusChanged(focused, direction, previouslyFocusedRect);
      }

   }

   @Override
   public void onWindowFocusChanged(boolean focused) {
      if (focused) {
         super.onWindowFocusChanged(focused);
      }

   }
}
