package android.support.v7.preference;

import android.content.Context;
import android.content.res.TypedArray;

/**
 *  Class Preference
 *
 *  Stand-in for the support library's Preference: one row of a PreferenceScreen, with its key,
 *  title and summary.
 */
public class Preference
{
	final Context context;
	final String key;
	final CharSequence title;
	CharSequence summary;
	PreferenceScreen parent;

	// Reads the attributes PreferenceManager.ATTRS asks for
	Preference(Context context, TypedArray a)
	{
		this.context = context;
		key = a.getString(PreferenceManager.KEY);
		title = a.getText(PreferenceManager.TITLE);
	}

	/** Sets the summary; the list showing it is refreshed. */
	public void setSummary(CharSequence summary)
	{
		this.summary = summary;
		if (parent != null) {
			parent.changed();
		}
	}
}
