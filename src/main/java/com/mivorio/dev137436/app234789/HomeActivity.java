/*
 * Shows one list row per entry of ENTRY_TITLES, with each resource string as its text. A tap hands
 * the entry's action to interstitialHelper.show as a Runnable. That action maps the tapped
 * position back into the same array: two entries open activities, two run a market intent, and the
 * rest open the preferences screen.
 */
package com.mivorio.dev137436.app234789;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 *  Class HomeActivity
 *
 *  The launcher: one entry per feature, each opened through the interstitial helper.
 */
public class HomeActivity extends ListActivity
{
	/**
	 * Row order is this array's order, and onListItemClick indexes it by position. A new entry
	 * needs a matching case in the switch, or it falls to default and opens preferences.
	 */
	private static final int[] ENTRY_TITLES = {
		R.string.Radio117340_activity_title,
		R.string.Radio18623_activity_title,
		R.string.Market42106_title,
		R.string.Market63771_title,
		R.string.options_menu_preferences,
	};

	private final InterstitialHelperBase interstitialHelper = new NoAdInterstitialHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String[] titles = new String[ENTRY_TITLES.length];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = getString(ENTRY_TITLES[i]);
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	@Override
	protected void onListItemClick(ListView list, View view, final int position, long id)
	{
		interstitialHelper.show(this, new Runnable() {
			@Override
			public void run()
			{
				// The switch is on the resource id, not the position, so reordering the array
				// keeps each row's action.
				switch (ENTRY_TITLES[position]) {
				case R.string.Radio117340_activity_title:
					startActivity(new Intent(HomeActivity.this, Radio117340.class));
					break;
				case R.string.Radio18623_activity_title:
					startActivity(new Intent(HomeActivity.this, Radio18623.class));
					break;
				case R.string.Market42106_title:
					new Market42106().runIntent(HomeActivity.this);
					break;
				case R.string.Market63771_title:
					new Market63771().runIntent(HomeActivity.this);
					break;
				default:
					startActivity(new Intent(HomeActivity.this, PodcastPreferences.class));
					break;
				}
			}
		});
	}
}
