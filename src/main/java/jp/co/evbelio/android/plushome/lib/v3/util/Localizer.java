package jp.co.evbelio.android.plushome.lib.v3.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Country and language codes for web API queries.
 */
public final class Localizer {

    /**
     * Only static helpers here, so no instance is made.
     */
    private Localizer() {
        // unused
    }

    /**
     * @param c Context
     * @return the country of the context's configured locale, e.g. "JP"
     */
    @NonNull
    public static String getCountryCode(@NonNull Context c) {
        //noinspection deprecation
        return c.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * @return the default locale's language and country, e.g. "ja_JP", or the language alone when
     * there is no country
     */
    @NonNull
    public static String getLanguageCodeWithCountry() {
        // This reads the default locale, not the context's configuration used by getCountryCode,
        // so the two can differ.
        final Locale locale = Locale.getDefault();
        final String country = locale.getCountry();
        // An empty country gives "ja" rather than "ja_".
        return TextUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }
}
