package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import java.io.IOException;

/**
 *  Class PreferenceManager
 *
 *  Stand-in for the support library's PreferenceManager: holds the current PreferenceScreen,
 *  inflates one from a preferences XML, and names the default SharedPreferences.
 */
public class PreferenceManager
{
	// android: attributes read from the XML, in ascending id order as obtainStyledAttributes needs
	static final int[] ATTRS = { android.R.attr.entries, android.R.attr.title, android.R.attr.key,
			android.R.attr.defaultValue, android.R.attr.entryValues };
	static final int ENTRIES = 0, TITLE = 1, KEY = 2, DEFAULT_VALUE = 3, ENTRY_VALUES = 4;

	/** The current preference screen. */
	public PreferenceScreen mPreferenceScreen;

	/** Inflates the preferences of xmlResId into root, or into a new screen when root is null. */
	public PreferenceScreen inflateFromResource(Context context, int xmlResId, PreferenceScreen root)
	{
		PreferenceScreen screen = root != null ? root : new PreferenceScreen();
		XmlResourceParser parser = context.getResources().getXml(xmlResId);
		try {
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG || parser.getName().equals("PreferenceScreen")) {
					continue;
				}
				TypedArray a = context.obtainStyledAttributes(parser, ATTRS);
				Preference p = parser.getName().equals("ListPreference")
						? new ListPreference(context, a) : new Preference(context, a);
				a.recycle();
				p.parent = screen;
				screen.preferences.add(p);
			}
		} catch (XmlPullParserException | IOException e) {
			throw new RuntimeException("Cannot read preferences XML", e);
		} finally {
			parser.close();
		}
		return screen;
	}

	/** The SharedPreferences the framework's default preferences use. */
	public static SharedPreferences getDefaultSharedPreferences(Context context)
	{
		return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}
}
