/*
 * Caches ringtone and alert settings from a private preferences file in static fields shared by
 * every instance. The constructor opens the file and loads the alert-way names from resources,
 * then calls appInit to read the stored values; appInit needs both to be set first.
 */
package object.p2pipcam.utils;

import android.content.Context;
import android.content.SharedPreferences;

import object.TMUK.client.R;

public class SettingData {
	/**
	 * Alert modes read by RingtonePlayUtil: 0 loops and stops after one minute, 1 loops until
	 * stopped, and any other value plays once.
	 */
	public static final int ALERT_ONE_MINUTE = 0;
	public static final int ALERT_HAND_TO_STOP = 1;
	public static final int ALERT_ONCE = 2;
	public static SharedPreferences settings;
	public static Context mContext;
	public static final String PREFS_NAME = "MyPrefsFileSetting";
	public static final String SETTING_RINGTONE_PATH = "ringtone_path";
	public static final String SETTING_RINGTONE_NAME = "ringtone_name";
	public static String[] alertWayArrayName;
	public String ALERT_WAY = "alert_way";

	public static String alertWay;
	public static String ringtonePath;
	public static String ringToneName;

	public SettingData(Context context) {
		mContext = context;
		settings = mContext
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		alertWayArrayName = context.getResources().getStringArray(
				R.array.alert_way_array_name);
		appInit();
	}

	public static void appInit() {
		ringtonePath = settings.getString(SETTING_RINGTONE_PATH,
				null);
		ringToneName = settings.getString(SETTING_RINGTONE_NAME, " ");
		// With no stored choice, the alert way defaults to the first name in the array.
		alertWay = settings
				.getString("alert_way",
						alertWayArrayName[ALERT_ONE_MINUTE]);
	}

	public SharedPreferences getSharedPref() {

		if (settings == null) {

			settings = mContext.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
		}
		return settings;
	}

	public SharedPreferences.Editor getEdit() {
		return getSharedPref().edit();
	}

	public void putString(String key, String value) {
		SharedPreferences.Editor editor = getEdit();
		editor.putString(key, value);
		editor.commit();
	}
}
