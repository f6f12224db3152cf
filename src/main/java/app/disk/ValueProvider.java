package app.disk;

import android.content.res.Resources;

import java.util.Locale;

/**
 * The language the app's texts are in: the default locale's language when the provider is made
 * (e.g. "en" loads dictionary_en.json). A provider made after a locale change reports the new
 * language, so comparing an old provider with a new one tells whether the language changed.
 */
public final class ValueProvider {
    /** The device's own language, from the system configuration, read when the class loads. */
    public static String deviceLanguage = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();

    public final Locale locale;
    public final String language;

    public ValueProvider() {
        this.locale = Locale.getDefault();
        this.language = locale.getLanguage();
    }

    public String getLanguage() {
        return language;
    }

    /** The same two-letter code, for callers that pick date formats by language. */
    public String getLanguageCode() {
        return language;
    }

    /** The locale to format dates and numbers with, the one the language came from. */
    public Locale get() {
        return locale;
    }
}
