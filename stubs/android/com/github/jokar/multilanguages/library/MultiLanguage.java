/*
 * Stand-in for the MultiLanguages library's MultiLanguage (com.github.jokar.multilanguages),
 * which no registry here serves. Written from this app's callers: the Application registers a
 * listener that names the chosen Locale, and every activity's attachBaseContext wraps its base
 * context with setLocal so resources load in that language.
 */
package com.github.jokar.multilanguages.library;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class MultiLanguage {

    /**
     * Gives the Locale the app should use.
     */
    public interface LanguageLocalListener {
        Locale getSetLanguageLocale(Context context);
    }

    private static LanguageLocalListener sListener;

    /**
     * Called once from the Application.
     */
    public static void init(LanguageLocalListener listener) {
        sListener = listener;
    }

    /**
     * Returns a context whose resources use the listener's Locale; the context itself when
     * init has not run.
     */
    public static Context setLocal(Context context) {
        if (sListener == null || context == null) {
            return context;
        }
        Locale locale = sListener.getSetLanguageLocale(context);
        if (locale == null) {
            return context;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
