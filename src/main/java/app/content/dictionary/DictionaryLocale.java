package app.content.dictionary;

import java.util.Locale;

/**
 * The locale the client dictionary is loaded for: the device language when the app has
 * strings for it, English otherwise.
 */
public class DictionaryLocale {

    /**
     * Languages that have a dictionary file.
     */
    public static final String[] SUPPORTED_LANGUAGES = {"en", "fr"};
    public static final String DEFAULT_LANGUAGE = "en";

    public final Locale locale;

    public DictionaryLocale() {
        this(Locale.getDefault());
    }

    public DictionaryLocale(Locale deviceLocale) {
        String language = DEFAULT_LANGUAGE;
        for (String supported : SUPPORTED_LANGUAGES) {
            if (supported.equals(deviceLocale.getLanguage())) {
                language = supported;
            }
        }
        locale = language.equals(deviceLocale.getLanguage()) ? deviceLocale : new Locale(language);
    }

    /**
     * The language of the device, whether or not the app has strings for it.
     */
    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getLanguage() {
        return locale.getLanguage();
    }

    /**
     * Language and country, e.g. "en-US"; the language alone when the locale has no country.
     */
    public String getLocaleCode() {
        String country = locale.getCountry();
        return country == null || country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }
}
