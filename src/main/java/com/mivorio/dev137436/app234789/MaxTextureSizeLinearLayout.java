package com.mivorio.dev137436.app234789;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 *  Class MaxTextureSizeLinearLayout
 *
 *  This LinearLayout subclass gets the maximum texture size the hardware can handle and
 *  stores them in TextureLimits (hence currently assumes only one rendering surface).
 *
 */
public class MaxTextureSizeLinearLayout extends LinearLayout
{
	// @param context
	// @param attrs
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		// Make sure the view's drawing system calls onDraw() so we can read the texture limits
		setWillNotDraw(false);
	}
	

	// @param context
	// @param attrs
	// @param defStyle
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// Make sure the view's drawing system calls onDraw() so we can read the texture limits
		setWillNotDraw(false);
	}
	
	/**
	 * This runs once after construction, because the first call sets willNotDraw again.
	 */
	@Override
	public void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
	    // getMaximumBitmapWidth/Height need API 14, and only a hardware-accelerated canvas is
	    // read. willNotDraw is set back even when nothing was read, so if the first frame is drawn
	    // in software, this view never fills TextureLimits.
	    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && canvas.isHardwareAccelerated()) {
	        TextureLimits.maxBitmapWidth = canvas.getMaximumBitmapWidth();
	        TextureLimits.maxBitmapHeight = canvas.getMaximumBitmapHeight();
	    }
		
		// Set the flag back to telling the view's drawing system not to call onDraw().
	    //
		// This is important as it lightens the processing - after all, once we've got our maximum texture size,
		// there's nothing for us to draw here (we're just a container) so we don't need to be called here anymore.
		setWillNotDraw(true);
	}
}
