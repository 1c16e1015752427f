/*
 * A LinearLayout that paints a drawable over the system-window inset strips on top of its
 * children. fitSystemWindows records the insets and turns drawing on when a scrim exists, and draw
 * then fills the top, bottom, left and right strips.
 */
package com.mivorio.dev137436.app234789;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ScrimInsetsLinearLayout extends LinearLayout {
   private Drawable scrimDrawable;
   private Rect scrimBounds = new Rect();
   private Rect insets;
   private OnInsetsCallback insetsCallback;

   public ScrimInsetsLinearLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.initAttributes(context, attrs, 0);
   }

   public ScrimInsetsLinearLayout(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.initAttributes(context, attrs, defStyle);
   }

   private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
      // The scrim is read from the same insetForeground styleable as the frame version. Drawing is
      // disabled until fitSystemWindows supplies insets.
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsFrameLayout, defStyle, 0);
      if (a != null) {
         this.scrimDrawable = a.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);
         a.recycle();
         this.setWillNotDraw(true);
      }

   }

   @Override
   public void draw(Canvas canvas) {
      super.draw(canvas);
      int width = this.getWidth();
      int height = this.getHeight();
      if (this.insets != null && this.scrimDrawable != null) {
         int sc = canvas.save();
         // Undoes the scroll offset, so the strips stay pinned to the view's visible edges
         // whatever the scroll position.
         canvas.translate(this.getScrollX(), this.getScrollY());
         this.scrimBounds.set(0, 0, width, this.insets.top);
         this.scrimDrawable.setBounds(this.scrimBounds);
         this.scrimDrawable.draw(canvas);
         this.scrimBounds.set(0, height - this.insets.bottom, width, height);
         this.scrimDrawable.setBounds(this.scrimBounds);
         this.scrimDrawable.draw(canvas);
         // The left and right strips run only between the top and bottom insets, so the corners
         // are covered once. Example: with 1080×1920 and insets left 40, top 63, bottom 126, the
         // left strip is (0,63,40,1794).
         this.scrimBounds.set(0, this.insets.top, this.insets.left, height - this.insets.bottom);
         this.scrimDrawable.setBounds(this.scrimBounds);
         this.scrimDrawable.draw(canvas);
         this.scrimBounds.set(width - this.insets.right, this.insets.top, width, height - this.insets.bottom);
         this.scrimDrawable.setBounds(this.scrimBounds);
         this.scrimDrawable.draw(canvas);
         canvas.restoreToCount(sc);
      }

   }

   @Override
   protected boolean fitSystemWindows(Rect insets) {
      // The insets are stored as a copy so draw uses a stable Rect. Drawing is enabled only when a
      // scrim drawable exists, and returning true consumes the insets.
      this.insets = new Rect(insets);
      this.setWillNotDraw(this.scrimDrawable == null);
      ViewCompat.postInvalidateOnAnimation(this);
      return true;
   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      if (this.scrimDrawable != null) {
         // The drawable calls back into this view only while it is attached, so invalidations from
         // an animated scrim stop after detach.
         this.scrimDrawable.setCallback(this);
      }

   }

   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      if (this.scrimDrawable != null) {
         this.scrimDrawable.setCallback(null);
      }

   }

   public void setOnInsetsCallback(OnInsetsCallback callback) {
      this.insetsCallback = callback;
   }

   public interface OnInsetsCallback {
   }
}
