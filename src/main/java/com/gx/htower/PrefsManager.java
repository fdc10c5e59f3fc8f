/*
 * Stores each level's best steps and seconds as one JSON array string under a single
 * SharedPreferences key. save reloads that string into the shared map, keeps the new result only
 * if it beats the stored one, and rewrites the whole array; load clears the map and refills it.
 */
package com.gx.htower;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PrefsManager {
	public static final String PREFS_NAME = "htower_data";
	private static final String USER_DATA = "userData";

	/**
	 * load returns this same map, so callers see later reloads.
	 */
	private Map<Integer, LevelInfo> userData;
	private SharedPreferences settings;
	
	public PrefsManager(SharedPreferences settings) {
		this.settings = settings;
		userData = new HashMap<Integer, LevelInfo>();
	}
	
	public boolean save(int currentLevel, float elapsedSeconds, int steps) {
		load();
		
		if(userData.get(currentLevel) != null) {			
			// A result is kept only with fewer steps, or equal steps and less time: stored 10
			// steps in 30 s is replaced by 10 in 25 s but not by 10 in 35 s or 11 in 20 s.
			if(userData.get(currentLevel).steps <= steps &&
					!(userData.get(currentLevel).steps == steps && 
					userData.get(currentLevel).elapsedSeconds > elapsedSeconds)) 					
			return false;
		}
		
		userData.put(currentLevel, new LevelInfo(elapsedSeconds, steps));		

		try {
			final JSONStringer jsonArray = new JSONStringer().array();
			
			for(Map.Entry<Integer, LevelInfo> entry : userData.entrySet()) {
				jsonArray.object();
				jsonArray.key("level").value(entry.getKey());
				jsonArray.key("steps").value(entry.getValue().steps);
				jsonArray.key("time").value(entry.getValue().elapsedSeconds);
				jsonArray.endObject();
			}
			
			String json = jsonArray.endArray().toString();
			
			final SharedPreferences.Editor editor = settings.edit();
			editor.putString(USER_DATA, json);
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	public Map<Integer,LevelInfo> load() {
		final String json = settings.getString(USER_DATA, "[]");
		userData.clear();
		
		final JSONArray array;
		try {
			array = new JSONArray(json);
			int i=0;
			while(array.length() > i) {
				final JSONObject temp = array.getJSONObject(i++);				
				userData.put(temp.getInt("level"), new LevelInfo(temp.getDouble("time"), temp.getInt("steps")));
			}		
						
			return userData;
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		
		// Malformed JSON yields null, with the map already cleared and possibly partly filled.
		return null;
	}
}
