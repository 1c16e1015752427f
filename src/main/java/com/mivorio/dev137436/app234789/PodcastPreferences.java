/*
 * Hosts the podcast preferences screen: onCreate inflates the layout, puts a new
 * PodcastPreferencesFragment into the podcast_pref_content container and turns the toolbar into an
 * action bar with an up arrow. The static getDefaultPlayMode lets other code read the stored play
 * mode without opening this screen.
 */
package com.mivorio.dev137436.app234789;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 *  Class PodcastPreferences
 *
 *  This is our preferences form for the Podcast application. 
 */

public class PodcastPreferences extends AppCompatActivity
{
	// Get the default play mode
	public static PlayMode getDefaultPlayMode(Context context) {
		PlayMode defMode = PlayMode.STREAM;
		SharedPreferences globalPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		if(globalPrefs != null) {
			// The stored text must be the name of a PlayMode constant, because valueOf throws
			// IllegalArgumentException for any other text; when nothing is stored, STREAM is used.
			defMode = PlayMode.valueOf(globalPrefs.getString("DEFAULT_PLAY_MODE", PlayMode.STREAM.name()));
		}
		return defMode;
	}

	protected Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_preferences_layout);

		// Display the fragment as the main content.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.podcast_pref_content, new PodcastPreferencesFragment())
				.commit();

		// The toolbar may be absent from the layout, in which case setSupportActionBar is skipped
		// and the null check below covers the action bar.
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.show();
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setTitle(R.string.options_menu_preferences);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			// The up arrow closes this screen, and the item is still passed on to the superclass
			// afterwards.
			finish();
		}

		return super.onOptionsItemSelected(item);
	}
	
    @Override
    protected void onResume()
    {
    	super.onResume();
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    }

	@Override
    protected void onStop()
    {
		super.onStop();
    	
		AdLoader.onActivityStop(this);
    }
}
