// Stand-in for the nexus SDK's language builder.
package com.zaldavik.nexus.api.lang;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class LangBuilder {

    private final Map<String, Map<String, String>> bundles = new HashMap<>();
    private String defaultLocale = "en";

    public LangBuilder defaultLocale(String locale) {
        this.defaultLocale = locale.toLowerCase(Locale.ROOT);
        return this;
    }

    public LangBuilder bundle(String locale, Map<String, String> messages) {
        bundles.put(locale.toLowerCase(Locale.ROOT), Map.copyOf(messages));
        return this;
    }

    public Lang build() {
        return new Lang(defaultLocale, Map.copyOf(bundles));
    }
}
