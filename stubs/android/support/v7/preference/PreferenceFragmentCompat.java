package android.support.v7.preference;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 *  Class PreferenceFragmentCompat
 *
 *  Stand-in for the support library's PreferenceFragmentCompat, on the framework Fragment: a
 *  list with one row (title and summary) per preference; a tap on a ListPreference row opens
 *  its choice dialog.
 */
public abstract class PreferenceFragmentCompat extends Fragment
{
	/** The preference manager, created in onCreate. */
	public PreferenceManager mPreferenceManager;
	/** The context preferences are inflated with. */
	public Context mStyledContext;
	/** Preferences are present. */
	public boolean mHavePrefs;
	/** The view is created. */
	public boolean mInitDone;
	/** Message 1 binds the preference screen to the list. */
	public final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				bind();
			}
		}
	};

	private ListView list;

	/** Creates the preferences; called from onCreate once mPreferenceManager is set. */
	public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

	/** Finds a preference of the current screen by its key. */
	public Preference findPreference(CharSequence key)
	{
		return mPreferenceManager.mPreferenceScreen.findPreference(key);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mStyledContext = getActivity();
		mPreferenceManager = new PreferenceManager();
		onCreatePreferences(savedInstanceState, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		list = new ListView(mStyledContext);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object p = parent.getItemAtPosition(position);
				if (p instanceof ListPreference) {
					((ListPreference) p).showDialog();
				}
			}
		});
		return list;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		if (mHavePrefs) {
			bind();
		}
		mInitDone = true;
	}

	@Override
	public void onDestroyView()
	{
		mHandler.removeMessages(1);
		mInitDone = false;
		list = null;
		super.onDestroyView();
	}

	// Shows the current screen in the list; the screen refreshes it when a summary changes
	private void bind()
	{
		final PreferenceScreen screen = mPreferenceManager.mPreferenceScreen;
		BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return screen.preferences.size();
			}

			@Override
			public Object getItem(int position) {
				return screen.preferences.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View row, ViewGroup parent) {
				if (row == null) {
					row = LayoutInflater.from(mStyledContext).inflate(android.R.layout.simple_list_item_2, parent, false);
				}
				Preference p = screen.preferences.get(position);
				((TextView) row.findViewById(android.R.id.text1)).setText(p.title);
				((TextView) row.findViewById(android.R.id.text2)).setText(p.summary);
				return row;
			}
		};
		screen.adapter = adapter;
		list.setAdapter(adapter);
	}
}
