/*
 * Reads and writes single values in the app's private preferences file, which is named after the
 * package, so every method here and in PurchaseManager works on one store. Each getter opens the
 * file and returns the stored value or a fixed default. Each setter commits synchronously before
 * returning, so the next read sees the new value. Generic accessors take any key, while the named
 * ones wrap fixed keys for workout timing and for the screen, sound and speech toggles.
 */
package com.lannera.center.seven.minute.workout.billing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static accessors for the same package-named preferences file that PurchaseManager uses. A key
 * must always be read with the type it was written with, or SharedPreferences throws
 * ClassCastException.
 */
public class PreferenceHelper {
	/**
	 * Unset keys read as false, but PurchaseManager reads "show ads" with a default of true, so
	 * reading that key here before any write gives the opposite answer.
	 */
	public static boolean getBooleanPref(Context c, String prefName) {
		SharedPreferences prefs =  c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getBoolean(prefName, false);		
	}
	/**
	 * An unset key yields 0, which callers cannot tell apart from a stored 0.
	 */
	public static int getIntPref(Context c,String prefName){
		SharedPreferences prefs =  c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getInt(prefName, 0);	
	}
	
	/**
	 * The int literal 0 is widened to the float default 0.0f.
	 */
	public static float getFloatPref(Context c,String prefName){
		SharedPreferences prefs =  c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getFloat(prefName, 0);	
	}
	
	/**
	 * Returns true until setKeepScreenOn stores false; the sound and tts toggles below default to
	 * true in the same way, unlike getBooleanPref.
	 */
	public static boolean isKeepScreenOn(Context c) {
		SharedPreferences prefs =  c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        return (prefs.getBoolean("keep screen",true));
    }
	
	/**
	 * An unset key yields 0L, so a stored zero and a missing key look the same.
	 */
	public static long getLongPref(Context c,String prefName){
		SharedPreferences prefs =  c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getLong(prefName, 0);	
	}
	
	public static boolean isSoundControlOn(Context c) {
		SharedPreferences prefs =  c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        return (prefs.getBoolean("sound control",true));
    }
	
	/**
	 * Returns null for an unset key, so callers must handle null before using the string.
	 */
	public static String getStringPref(Context c,String prefName){
		SharedPreferences prefs =  c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getString(prefName, null);	
	}
	
	public static boolean isTtsControlOn(Context c) {
		SharedPreferences prefs =  c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        return (prefs.getBoolean("tts control",true));
    }
	
	/**
	 * Timing defaults are countdown 5, exercise 30, rest 10 and 2 repeats, in whatever int unit
	 * the setters store. No range is checked, so a zero or negative value written by a caller
	 * comes back unchanged.
	 */
	public static int getCountdownTime(Context c){
		SharedPreferences prefs =  c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        return (prefs.getInt("time countdown",5));
	}
	
	public static int getExerciseTime(Context c){
		SharedPreferences prefs =  c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        return (prefs.getInt("time exercise",30));
	}
	
	public static int getRestTime(Context c){
		SharedPreferences prefs =  c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        return (prefs.getInt("time rest",10));
	}
	
	public static int getRepeatTimes(Context c){
		SharedPreferences prefs =  c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        return (prefs.getInt("times repeat",2));
	}
	
	/**
	 * Removes the key and commits, then puts the new value and commits again, so each call does
	 * two synchronous writes. The int setter and the named setters skip the remove and write once.
	 */
	public static void setBooleanPref(Context c, String name, boolean value) {
		SharedPreferences pref = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(name);
		editor.commit();
		editor.putBoolean(name, value);
		editor.commit();
	}
	
	/**
	 * A single put and commit; putInt replaces any existing value under the key, so no remove is
	 * needed.
	 */
	public static void setIntPref(Context c,String name,int value){
		SharedPreferences pref = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(name, value);
		editor.commit();
	}
	
	/**
	 * Same remove-then-put sequence as setBooleanPref, for float values.
	 */
	public static void setFloatPref(Context c,String name,float value){
		SharedPreferences pref = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(name);
		editor.commit();
		editor.putFloat(name, value);
		editor.commit();
	}
	
	/**
	 * Writes the key that isKeepScreenOn reads; setSoundControlOn and setTtsControlOn pair with
	 * their getters the same way.
	 */
	public static void setKeepScreenOn(Context c, boolean value) {
		SharedPreferences pref = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("keep screen", value);
        editor.commit();
    }
	
	/**
	 * Same remove-then-put sequence as setBooleanPref, for long values.
	 */
	public static void setLongPref(Context c,String name,long value){
		SharedPreferences pref = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(name);
		editor.commit();
		editor.putLong(name, value);
		editor.commit();
	}
	
	public static void setSoundControlOn(Context c, boolean value) {
		SharedPreferences pref = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("sound control", value);
        editor.commit();
    }
	
	/**
	 * A null value makes putString act as a removal, so getStringPref then returns its null
	 * default.
	 */
	public static void setStringPref(Context c, String name, String value) {
		SharedPreferences pref = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(name);
		editor.commit();
        editor.putString(name, value);
        editor.commit();
    }
	
	public static void setTtsControlOn(Context c, boolean value) {
		SharedPreferences pref = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("tts control", value);
        editor.commit();
    }
	
	/**
	 * Stores under the key that getCountdownTime reads; the exercise, rest and repeat setters pair
	 * with their getters the same way.
	 */
	public static void setCountdownTime(Context c,int value){
		SharedPreferences pref = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("time countdown", value);
		editor.commit();
	}
	
	public static void setExerciseTime(Context c,int value){
		SharedPreferences pref = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("time exercise", value);
		editor.commit();
	}
	
	public static void setRestTime(Context c,int value){
		SharedPreferences pref = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("time rest", value);
		editor.commit();
	}
	public static void setRepeatTimes(Context c,int value){
		SharedPreferences pref = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("times repeat", value);
		editor.commit();
	}
}
