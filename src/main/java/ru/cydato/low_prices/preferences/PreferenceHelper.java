/*
 * Reads and writes the app's filter and sort settings in the default shared preferences. Each
 * setter takes a new editor, puts one key and commits at once, so a value is saved before the call
 * returns. Getters return fixed defaults for unset keys, and cleanEditor clears the price bounds
 * and sort choices while keeping currency and language.
 */
package ru.cydato.low_prices.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

import ru.cydato.low_prices.R;

public class PreferenceHelper {
	/**
	 * Shared static editor that each setter replaces in turn. It holds only the most recent edit
	 * session and carries no state between calls.
	 */
	public static SharedPreferences.Editor editor;
	/**
	 * These keys are what is stored on disk, so changing a value makes earlier saved settings
	 * unreadable under the new name.
	 */
	public static final String MIN_VALUE = "min_value", MAX_VALUE = "man_value",
			CURRENCY = "currency", LANG = "lang", CHECKED_ID = "checked_id",
			CHECKED_DIR_ID = "checked_dir_id";
	
	public static void setMinValue(Context context, String minValue) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		editor = pref.edit();
		editor.putString(MIN_VALUE, minValue);
		editor.commit();
	}

	public static void setMaxValue(Context context, String maxValue) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		editor = pref.edit();
		editor.putString(MAX_VALUE, maxValue);
		editor.commit();
	}

	public static String getMinValue(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// An empty string means no lower bound has been saved.
		return pref.getString(PreferenceHelper.MIN_VALUE, "");
	}

	public static String getMaxValue(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(PreferenceHelper.MAX_VALUE, "");
	}

	public static void setCurrency(Context context, String currency) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		editor = pref.edit();
		editor.putString(CURRENCY, currency);
		editor.commit();
	}

	public static String getCurrency(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// The currency defaults to "USD" until one is set.
		return pref.getString(PreferenceHelper.CURRENCY, "USD");
	}
	
	public static void setLang(Context context, String lang) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		editor = pref.edit();
		editor.putString(LANG, lang);
		editor.commit();
	}

	public static String getLang(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// With no saved choice, the current device language code is returned, for example "ru" on
		// a Russian-locale device.
		return pref.getString(PreferenceHelper.LANG, Locale.getDefault().getLanguage());
	}
	
	public static void setCheckedId(Context context, int checkedId) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		editor = pref.edit();
		editor.putInt(CHECKED_ID, checkedId);
		editor.commit();
	}

	public static void setCheckedDirId(Context context, int checkedDirId) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		editor = pref.edit();
		editor.putInt(CHECKED_DIR_ID, checkedDirId);
		editor.commit();
	}

	public static int getCheckedId(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to the radio button id for sorting by price. Stored ids are resource ids and
		// match only this build's generated values.
		return pref.getInt(CHECKED_ID, R.id.rbPrice);
	}

	public static int getCheckedDirId(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to the ascending-direction radio button id.
		return pref.getInt(CHECKED_DIR_ID, R.id.rbAsc);
	}

	/**
	 * Resets only the filter keys: the bounds and the two checked ids. Currency and language
	 * survive the reset.
	 */
	public static void cleanEditor(Context context) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		editor = pref.edit();
		// Each removal is committed separately on the same editor, so each key is cleared even if
		// a later commit fails.
		editor.remove(MIN_VALUE).commit();
		editor.remove(MAX_VALUE).commit();
		editor.remove(CHECKED_ID).commit();
		editor.remove(CHECKED_DIR_ID).commit();
	}
}
