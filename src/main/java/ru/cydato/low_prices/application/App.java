package ru.cydato.low_prices.application;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for helpers that have none of their own (LocaleHelper).
 */
public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context get() {
        return instance;
    }
}
