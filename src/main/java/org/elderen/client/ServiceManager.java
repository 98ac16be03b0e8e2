package org.elderen.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Starts the notice service, and keeps in the shared preferences the icon of notices and the
 * activity that a notice opens.
 */
public class ServiceManager {
	public static final String PREFERENCES = "notices";
	public static final String KEY_ICON = "icon";
	public static final String KEY_ACTIVITY = "activity";

	private Context context;
	private SharedPreferences prefs;

	public ServiceManager(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public void setNotificationIcon(int iconId) {
		prefs.edit().putInt(KEY_ICON, iconId).commit();
	}

	public void startService() {
		context.startService(new Intent(context, NotificationService.class));
	}

	/** The activity that calls this last is the one that a notice opens. */
	public void updateSharedPrefs(Context activity) {
		prefs.edit().putString(KEY_ACTIVITY, activity.getClass().getName()).commit();
	}
}
