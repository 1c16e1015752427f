package com.mivorio.dev137436.app234789;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;

/**
 *  Class PodcastPreferencesFragment
 *
 *  This is the Fragment object for the preferences contained in PodcastPreferences
 */
public class PodcastPreferencesFragment extends PreferenceFragmentCompat
		implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Looked up by the "DEFAULT_PLAY_MODE" key, which is the same key
	 * PodcastPreferences.getDefaultPlayMode reads. The screen must hold a ListPreference under it,
	 * because onResume uses it without a null check.
	 */
	private ListPreference defaultPlayModePref;
	
	public PodcastPreferencesFragment() {}
	
	
	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
	{
	    // Fails fast while mPreferenceManager is unset; the message requires this to run after
	    // super.onCreate.
	    if (this.mPreferenceManager == null) {
	        throw new RuntimeException("This should be called after super.onCreate.");
	    }
	    // Inflate the preference screen and bind it if it changed
	    PreferenceScreen newRoot = this.mPreferenceManager.inflateFromResource(mStyledContext, R.xml.podcast_preferences, this.mPreferenceManager.mPreferenceScreen);
	    PreferenceManager preferenceManager = this.mPreferenceManager;
	    boolean result = true;
	    // result stays true only when the new root differs from the current one, so the block
	    // below runs only on an actual change to a non-null root.
	    if(newRoot != preferenceManager.mPreferenceScreen) {
	        if(preferenceManager.mPreferenceScreen != null) {
	            preferenceManager.mPreferenceScreen.onDetached();
	        }
	        preferenceManager.mPreferenceScreen = newRoot;
	    } else {
	        result = false;
	    }
	    if(result && newRoot != null) {
	        mHavePrefs = true;
	        if(mInitDone && !mHandler.hasMessages(1)) {
	            mHandler.obtainMessage(1).sendToTarget();
	        }
	    }
	    // Add the bits we want to customise
	    defaultPlayModePref = (ListPreference)this.mPreferenceManager.mPreferenceScreen.findPreference("DEFAULT_PLAY_MODE");
	}
	
    @Override
    public void onPause()
    {
    	super.onPause();
    	
        SharedPreferences sharedPreferences = 
        		PreferenceManager.getDefaultSharedPreferences(getActivity());
        if(sharedPreferences != null) {
        	sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

	@Override
	public void onResume()
	{
		super.onResume();
		
		defaultPlayModePref.setSummary(defaultPlayModePref.getEntry().toString());

        SharedPreferences sharedPreferences = 
        		PreferenceManager.getDefaultSharedPreferences(getActivity());
        if(sharedPreferences != null) {
        	// Registered here and removed in onPause, so changes are tracked only while the
        	// fragment is resumed.
        	sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        }
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		// Do a check to make sure that for preferences with summaries the summary always shows the current value
		Preference prefCheck = findPreference(key);
		// Keys whose preference is not a ListPreference are ignored.
		if ((prefCheck != null) && (prefCheck instanceof ListPreference)) {
			ListPreference listPreference = (ListPreference)prefCheck;
			prefCheck.setSummary(listPreference.getEntry());
		}
	}	
}
