package com.mivorio.dev137436.app234789;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 *  Class MivorioActivity
 *
 *  The base of the app's screens: it sets the content view, the title in the action bar and
 *  the Up arrow back to the parent screen, and hands the toolbar colours to the screen.
 */
public abstract class MivorioActivity extends AppCompatActivity
{
	/**
	 *  Tells whether a screen's parent screen can be opened: one of the class names the screen
	 *  gives is an activity of this app.
	 */
	public static class ParentChecker
	{
		public boolean isReachable(Activity activity, String theme)
		{
			PackageManager packageManager = activity.getPackageManager();
			for (String className : ((MivorioActivity) activity).getParentClassNamesArray()) {
				try {
					packageManager.getActivityInfo(new ComponentName(activity, className), 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					// Not an activity of this app; try the next one.
				}
			}
			return false;
		}
	}

	protected abstract void setContentView();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isToolbarEnabled();

	protected abstract boolean isParentReachable();

	public abstract String[] getParentClassNamesArray();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	/**
	 * Called once the screen is built, with the toolbar's background colour and its text colour;
	 * -1 for the text colour means the screen takes it from the toolbar theme.
	 */
	protected abstract void onToolbarSwatchReady(int backgroundColor, int textColor);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView();
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			if (isToolbarEnabled()) {
				actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
			} else {
				actionBar.hide();
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		TypedArray colors = obtainStyledAttributes(new int[] { android.R.attr.colorPrimary });
		int backgroundColor = colors.getColor(0, -1);
		colors.recycle();
		if (getHandleCustomWindowColor() && backgroundColor != -1) {
			getWindow().setStatusBarColor(backgroundColor);
		}
		onToolbarSwatchReady(backgroundColor, -1);
	}

	protected void setToolbarTitle(int titleResId)
	{
		setTitle(titleResId);
	}

	// The screen has inflated its own items; the menu shows unless it asks to hide it.
	protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean hideMenu)
	{
		return !hideMenu && super.onCreateOptionsMenu(menu);
	}

	/**
	 * Up closes a detail screen, and otherwise goes back to the parent screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home && isParentReachable()) {
			if (!isDetailActivity()) {
				Intent intent = new Intent().setClassName(this, getParentClassNamesArray()[0]);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
