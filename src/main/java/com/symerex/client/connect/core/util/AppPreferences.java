/*
 * Keeps one process-wide wrapper around the private "general_preferences" store. It is built on
 * the first getInstance call from the application context, together with one reused editor and a
 * Gson instance. Flags are written through that editor and saved with apply, and stored JSON
 * strings are read back into objects with Gson.
 */
package com.symerex.client.connect.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.profile.LocalProfiles;
import com.symerex.client.rest.data.Vid;
import app.screenlock.MobiAudioTrack;

public final class AppPreferences {
	public static AppPreferences getInstance() {
		// The first call needs AppManager's application context to be available.
		if (instance == null) {
			Context context = AppManager.getAppContext();
			AppPreferences preferences = new AppPreferences();
			preferences.gson = new GsonBuilder().create();
			preferences.preferences = context.getSharedPreferences("general_preferences", Context.MODE_PRIVATE);
			preferences.editor = preferences.preferences.edit();
			instance = preferences;
		}
		return instance;
	}

	public void setEulaAccepted() {
		editor.putBoolean("EULA_ACCEPTED", true);
		// apply writes to disk asynchronously, but reads of this store see the new value at once.
		editor.apply();
	}

	public boolean hasLoginHappened() {
		return preferences.getBoolean("prefs_key_login_happened", false);
	}

	public void setSinglePass(boolean state) {
		editor.putBoolean("SinglePass", state);
		editor.apply();
	}

	public MobiAudioTrack getPreferredAudioTrack() {
		// With nothing stored, the empty default leads Gson to return null, so callers must handle
		// a null result.
		String selectedData = preferences.getString("user_preferred_audio_track", "");
		return gson.fromJson(selectedData, MobiAudioTrack.class);
	}

	public Vid getSelectedVid() {
		String selectedData = preferences.getString("vid_selected_data", "");
		return gson.fromJson(selectedData, Vid.class);
	}

	public SharedPreferences getPrefs() {
		return preferences;
	}

	public SharedPreferences getSharedPreferences() {
		return preferences;
	}

	public static TypeAdapter<LocalProfiles> localProfilesAdapter;
	public static AppPreferences instance;
	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;
	public Gson gson;
}
