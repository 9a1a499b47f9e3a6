/*
 * Saves the language code in a private preferences file whose name and key are the same string,
 * and reads it back with the device language as the default. setLocale then sets the JVM default
 * locale and rewrites the configuration of both the given context's resources and the
 * application's.
 */
package com.allator.huahui1.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the language chosen on the login screen and applies it to the app's resources.
 */
public class LocaleHelper {

    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    public static String getLanguage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SELECTED_LANGUAGE, Context.MODE_PRIVATE);
        return preferences.getString(SELECTED_LANGUAGE, Locale.getDefault().getLanguage());
    }

    public static void setLocale(Context context, String language) {
        SharedPreferences preferences = context.getSharedPreferences(SELECTED_LANGUAGE, Context.MODE_PRIVATE);
        preferences.edit().putString(SELECTED_LANGUAGE, language).apply();

        Locale locale = new Locale(language);
        // Compared before the configuration is updated; afterwards the two would always match and
        // no recreate would happen.
        boolean changed = !language.equals(context.getResources().getConfiguration().locale.getLanguage());
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        updateResources(context.getApplicationContext().getResources(), locale);
        // A screen showing another language is drawn again in the chosen one
        if (changed && context instanceof Activity) ((Activity) context).recreate();
    }

    private static void updateResources(Resources resources, Locale locale) {
        // A copy is edited, so the live configuration changes only through updateConfiguration.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
