/*
 * Reads and writes simple values in SharedPreferences files. The instance methods use a per-user
 * file named after the UserBean ids. The static helpers use two fixed files shared by all users:
 * salesArea for strings and others for booleans. Every put commits synchronously and ignores the
 * returned success flag.
 */
package com.dorroro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorroro.beans.UserBean;

/**
 * 描述：操作sharePref类
 */

public class SharePrefUtil {
    /**
     * Reassigned on every getInstance call, so it only holds the last instance created.
     */
    private static SharePrefUtil instance;
    private Context mContext;
    private SharedPreferences preferences;

    /**
    * @param context 上下文
    * @param ids 用户标识，为空时使用默认文件
    */
    private SharePrefUtil(Context context,String ids) {
    	mContext = context;
        // With no user ids, for example after clear, values go to the shared contacts file
        // instead.
        if (!StringUtils.isEmpty(ids)) {
            preferences = context.getSharedPreferences(ids, Context.MODE_PRIVATE);
        } else {
            preferences = context.getSharedPreferences("contacts", Context.MODE_PRIVATE);
        }
    }

    public static SharePrefUtil getInstance(Context context) {
        // A new instance is built on each call so the file follows the current user. Don't keep an
        // instance across login or logout, or it keeps writing to the previous user's file.
        instance = new SharePrefUtil(context, UserBean.getInstance().getIds());
        return instance;
    }

    public void putBoolean(String key, boolean values) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, values);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putLong(String key, long values) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, values);
        editor.commit();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putInt(String key, int values) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, values);
        editor.commit();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }
    
    /**
     * Strings live in salesArea regardless of user, so they survive clear and account switches.
     */
    public static void write(Context context, String key, String values){
    	SharedPreferences mySharedPreferences= context.getSharedPreferences("salesArea",
    			Context.MODE_PRIVATE); 
    	SharedPreferences.Editor editor = mySharedPreferences.edit(); 
    	editor.putString(key, values); 
    	editor.commit(); 
    }
    
    public static String read(Context context, String key, String defaultValue){
    	SharedPreferences sharedPreferences= context.getSharedPreferences("salesArea",
    			Context.MODE_PRIVATE);
    	return sharedPreferences.getString(key,  defaultValue);
    }
    
    public static void writeBoolean(Context context, String key, boolean values){
    	SharedPreferences mySharedPreferences= context.getSharedPreferences("others",
    			Context.MODE_PRIVATE); 
    	SharedPreferences.Editor editor = mySharedPreferences.edit(); 
    	editor.putBoolean(key, values); 
    	editor.commit(); 
    }
    
    public static boolean readBoolean(Context context, String key, boolean defValues){
    	SharedPreferences sharedPreferences= context.getSharedPreferences("others",
    			Context.MODE_PRIVATE);
    	return sharedPreferences.getBoolean(key,  defValues);
    }
}
