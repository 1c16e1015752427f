package com.mivorio.dev137436.app234789;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 *  Class NestedScrollWebView
 *
 *  At the moment it provides vertical translation for the WebView and its children within a parent list. This is
 *  all that is required for the functionality in question, but could be extended for also horizontal scrolling
 *  if required.
 *
 */
public class NestedScrollWebView extends WebView implements NestedScrollingChild 
{
	public static final String className = NestedScrollWebView.class.getSimpleName();

	// This works with the nested scrolling
	private NestedScrollingChildHelper nestedScrollChildHelper;
	/**
	 * Y of the previous event in view coordinates, adjusted for how far the nested parent has
	 * shifted this view.
	 */
	private int nestedScrollLastTouchY;
	private final int[] nestedScrollConsumed = new int[2];
	private final int[] nestedScrollOffset = new int[2];
	/**
	 * Running total of the window shifts reported by the parent since the last ACTION_DOWN, which
	 * resets it.
	 */
	private int nestedScrollOffsetY;

	/**
	 * Constructs a new scrollable WebView given the context in which it is to operate and an
	 * (optional) set of attributes from which to set the properties.
	 *
	 * @param context Context in which this WebView is to operate
	 * @param attrs   The attributes to set on this WebView
	 */
	public NestedScrollWebView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		initNestedScrolling();
	}

	/**
	 * Constructs a new scrollable WebView given the context in which it is to
	 * operate, a set of attributes from which to set the properties, and a
	 * reference to a style resource that specifies default property values.
	 *
	 * @param context  Context in which this WebView is to operate
	 * @param attrs    The attributes to set on this WebView
	 * @param defStyle The default style resource for this WebView
	 */
	public NestedScrollWebView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		
		initNestedScrolling();
	}

	/**
	 * Initialise the stuff for nested scrolling
	 */
	private void initNestedScrolling()
	{
		// The helper must exist before setNestedScrollingEnabled, which forwards to it.
		nestedScrollChildHelper = new NestedScrollingChildHelper(this);
		setNestedScrollingEnabled(true);	
	}

	@Override
	public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed)
	{
		return nestedScrollChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	@Override
	public boolean dispatchNestedPreFling(float velocityX, float velocityY) 
	{
		return nestedScrollChildHelper.dispatchNestedPreFling(velocityX, velocityY);
	}

	@Override
	public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow)
	{
		return nestedScrollChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
	}

	@Override
	public boolean dispatchNestedScroll(int dxConsumed,
										int dyConsumed,
										int dxUnconsumed,
										int dyUnconsumed,
										int[] offsetInWindow) 
	{
		return nestedScrollChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
	}

	@Override
	public boolean hasNestedScrollingParent() 
	{
		// Type 0 is the touch type. startNestedScroll and stopNestedScroll pass the same type, so
		// all three refer to one nested scroll.
		return nestedScrollChildHelper.hasNestedScrollingParent(0);
	}

	@Override
	public boolean isNestedScrollingEnabled() 
	{
		return nestedScrollChildHelper.isNestedScrollingEnabled();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean eventProcessed = false;
		
		// vtev is a copy that takes the per-move offsets handed to the WebView on ACTION_MOVE.
		MotionEvent vtev = MotionEvent.obtain(event);

		final int action = event.getActionMasked();

		if (action == MotionEvent.ACTION_DOWN) {
			nestedScrollOffsetY = 0;
		}

		// This is read before offsetLocation, so eventY is the raw position and deltas stay in
		// view coordinates.
		final int eventY = (int) event.getY();
		// The incoming event is shifted by the accumulated offset, and DOWN, UP and CANCEL pass it
		// on in that shifted form.
		event.offsetLocation(0, nestedScrollOffsetY);

		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				nestedScrollLastTouchY = eventY;
				// Only the vertical axis is offered, and dx is always passed as 0.
				startNestedScroll(View.SCROLL_AXIS_VERTICAL);
				eventProcessed = super.onTouchEvent(event);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Positive when the finger moves up. Example: last 500, now 480 gives deltaY 20.
				int deltaY = nestedScrollLastTouchY - eventY;

				// Nested Pre Scroll
				if (dispatchNestedPreScroll(0, deltaY, nestedScrollConsumed, nestedScrollOffset)) {
					deltaY -= nestedScrollConsumed[1];
					vtev.offsetLocation(0, nestedScrollOffset[1]);
					nestedScrollOffsetY += nestedScrollOffset[1];
				}

				final int oldY = getScrollY();
				// Subtracting the parent's shift keeps the view's own movement from counting as
				// finger movement in the next delta.
				nestedScrollLastTouchY = eventY - nestedScrollOffset[1];
				// The scroll position cannot go below 0, and the remainder is unconsumed. Example:
				// oldY 10, deltaY -30 gives newScrollY 0, dyConsumed -10, dyUnconsumed -20.
				final int newScrollY = Math.max(0, oldY + deltaY);
				final int dyConsumed = newScrollY - oldY;
				final int dyUnconsumed = deltaY - dyConsumed;

				// Nested Scroll
				if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, nestedScrollOffset)) {
					nestedScrollLastTouchY -= nestedScrollOffset[1];
					vtev.offsetLocation(0, nestedScrollOffset[1]);
					nestedScrollOffsetY += nestedScrollOffset[1];
				}
				eventProcessed = super.onTouchEvent(vtev);

				break;
			}
			// A second finger going down or up also ends the nested scroll.
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				stopNestedScroll();
				eventProcessed = super.onTouchEvent(event);
				break;
			}
		}
		vtev.recycle();

		return eventProcessed;
	}

	@Override
	public void setNestedScrollingEnabled(boolean enabled) 
	{
		nestedScrollChildHelper.setNestedScrollingEnabled(enabled);
	}

	@Override
	public boolean startNestedScroll(int axes) 
	{
		return nestedScrollChildHelper.startNestedScroll(axes, 0);
	}

	@Override
	public void stopNestedScroll() 
	{
		nestedScrollChildHelper.stopNestedScroll(0);
	}
}
