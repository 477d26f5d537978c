/*
 * Picks the language code and currency settings for display, based on the device locale and the
 * stored currency preference.
 */
package ru.cydato.low_prices.locale;

import java.util.Locale;

import ru.cydato.low_prices.application.App;
import ru.cydato.low_prices.preferences.PreferenceHelper;

public class LocaleHelper {
	public static String getNeedLang(){
		// Any device language other than Russian falls back to "en".
		return (Locale.getDefault().getLanguage().equals("ru")) ? "ru" : "en";
	}
	
	public static String getNeedCurrency(){
		return PreferenceHelper.getCurrency(App.get());
	}

	/**
	 * Any stored currency other than "USD" shows the rouble mark. An unset preference reads as
	 * "USD" and so gives " $". The leading space lets the mark be appended straight after a
	 * number.
	 */
	public static String getNeedCurrencyMark(){
		return (PreferenceHelper.getCurrency(App.get()).equals("USD")) ? " $"
				: " руб.";
	}

}
