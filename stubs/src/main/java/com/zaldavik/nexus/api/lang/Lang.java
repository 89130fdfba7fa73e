// Stand-in for the nexus SDK's language bundles (the maker's SDK is not served).
package com.zaldavik.nexus.api.lang;

import java.util.Locale;
import java.util.Map;

public final class Lang {

    private final String defaultLocale;
    private final Map<String, Map<String, String>> bundles;

    Lang(String defaultLocale, Map<String, Map<String, String>> bundles) {
        this.defaultLocale = defaultLocale;
        this.bundles = bundles;
    }

    /**
     * The key's text in the bundle of the locale, or of its language ({@code es_es} gives {@code es}),
     * else in the default locale's bundle, else the key itself. A null locale takes the default.
     */
    public String text(String locale, String key) {
        String wanted = locale == null ? defaultLocale : locale.toLowerCase(Locale.ROOT);
        Map<String, String> bundle = bundles.getOrDefault(wanted, bundles.get(wanted.split("[_-]")[0]));
        String text = bundle == null ? null : bundle.get(key);
        if (text == null) text = bundles.getOrDefault(defaultLocale, Map.of()).get(key);
        return text == null ? key : text;
    }
}
