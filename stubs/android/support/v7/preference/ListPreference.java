package android.support.v7.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;

/**
 *  Class ListPreference
 *
 *  Stand-in for the support library's ListPreference: a value picked from a list of entries,
 *  stored as the matching entry value in the default SharedPreferences.
 */
public class ListPreference extends Preference
{
	final CharSequence[] entries;
	final CharSequence[] entryValues;
	final String defaultValue;

	ListPreference(Context context, TypedArray a)
	{
		super(context, a);
		entries = a.getTextArray(PreferenceManager.ENTRIES);
		entryValues = a.getTextArray(PreferenceManager.ENTRY_VALUES);
		defaultValue = a.getString(PreferenceManager.DEFAULT_VALUE);
	}

	// Index of the stored value, else of the default value; -1 if neither is an entry value
	int index()
	{
		String value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
		for (int i = 0; i < entryValues.length; i++) {
			if (entryValues[i].toString().equals(value)) {
				return i;
			}
		}
		return -1;
	}

	/** The entry of the current value, null when there is none. */
	public CharSequence getEntry()
	{
		int i = index();
		return i < 0 ? null : entries[i];
	}

	// Single-choice dialog; a pick stores its entry value and closes the dialog
	void showDialog()
	{
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setSingleChoiceItems(entries, index(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PreferenceManager.getDefaultSharedPreferences(context).edit()
								.putString(key, entryValues[which].toString()).apply();
						dialog.dismiss();
					}
				})
				.show();
	}
}
