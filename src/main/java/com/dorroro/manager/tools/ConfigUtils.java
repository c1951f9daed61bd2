/*
 * Keeps download URLs in a private SharedPreferences file named config_download, one key per URL
 * entry. Clearing a URL writes an empty string instead of removing the key, and getAllUrl skips
 * empty values, so cleared entries stay in the file but drop out of the list. Writes use commit,
 * which blocks until the change is saved.
 */
package com.dorroro.manager.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigUtils {

	public static final String SHARED_NAME = "config_download";

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
	}

	private static void putString(Context context, String key, String value) {
		SharedPreferences preferences = getPreferences(context);
		if (preferences != null) {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString(key, value);
			edit.commit();
		}
	}

	private static String getString(Context context, String key) {
		SharedPreferences preferences = getPreferences(context);
		// A missing key reads as an empty string, the same value clearUrl stores, so callers
		// cannot tell the two apart.
		return preferences != null ? preferences.getString(key, "") : "";
	}

	public static void storeUrl(Context context, String keyUrl, String valueUrl) {
		putString(context, keyUrl, valueUrl);
	}

	public static void clearUrl(Context context, String keyUrl) {
		putString(context, keyUrl, "");
	}

	public static String getUrl(Context context, String keyUrl) {
		return getString(context, keyUrl);
	}

	/**
	 * 
	 * <p>Title: getAllUrl
	 * <p>Description:获取shared中已有的url
	 */
    public static List<String> getAllUrl(Context context) {
		List<String> urlList = new ArrayList<String>();
        Map<String, ?> all = getPreferences(context).getAll();
        Set<? extends Map.Entry<String, ?>> entrySet = all.entrySet();
        for (Map.Entry<String, ?> entry : entrySet) {
            // The cast assumes every value in this file is a String.
            if(!TextUtils.isEmpty((String) entry.getValue())){
                urlList.add((String) entry.getValue());
            }
        }
        return urlList;
    }
}
