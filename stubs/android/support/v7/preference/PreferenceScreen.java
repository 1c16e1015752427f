package android.support.v7.preference;

import android.text.TextUtils;
import android.widget.BaseAdapter;
import java.util.ArrayList;
import java.util.List;

/**
 *  Class PreferenceScreen
 *
 *  Stand-in for the support library's PreferenceScreen: the preferences inflated from one XML,
 *  and the list adapter showing them while the screen is bound.
 */
public class PreferenceScreen
{
	final List<Preference> preferences = new ArrayList<Preference>();
	BaseAdapter adapter;

	/** Finds a preference by its key. */
	public Preference findPreference(CharSequence key)
	{
		for (Preference p : preferences) {
			if (TextUtils.equals(p.key, key)) {
				return p;
			}
		}
		return null;
	}

	/** Detaches the screen from the list that showed it. */
	public void onDetached()
	{
		adapter = null;
	}

	// A preference changed: refresh the list
	void changed()
	{
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
