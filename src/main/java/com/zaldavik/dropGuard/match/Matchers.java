package com.zaldavik.dropGuard.match;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Factory for producing {@link Matcher} instances from configuration entries.
 *
 * <p>An entry may either carry an explicit operator prefix ({@code OPERATOR:value}) or omit it.
 * Without a recognised operator, the whole entry is matched case-insensitively for exact equality.
 * Supported operators are EQUALS, EQUALSIGNORECASE, CONTAINS, STARTSWITH, ENDSWITH and REGEX.
 */
public final class Matchers {

    private Matchers() {
    }

    /**
     * Builds a matcher from a configuration entry.
     *
     * @param entry a plain value (case-insensitive equality) or {@code OPERATOR:value}
     * @return a new {@link Matcher} implementing the requested operation
     */
    public static Matcher from(String entry) {
        // Limit 2 keeps later colons in the value. "REGEX:a:b" gives operator REGEX and pattern
        // "a:b".
        String[] parts = entry.split(":", 2);
        if (parts.length == 2) {
            String value = parts[1];
            // Operator names are case-insensitive, so "contains:foo" works.
            switch (parts[0].toUpperCase(Locale.ROOT)) {
                case "EQUALS" -> {
                    // EQUALS is the only case-sensitive text operator.
                    return value::equals;
                }
                case "EQUALSIGNORECASE" -> {
                    return equalsIgnoreCase(value);
                }
                case "CONTAINS" -> {
                    return contains(value);
                }
                case "STARTSWITH" -> {
                    return startsWith(value);
                }
                case "ENDSWITH" -> {
                    return endsWith(value);
                }
                case "REGEX" -> {
                    return regex(value);
                }
                default -> {
                }
            }
        }
        // With an unknown prefix the whole entry, prefix and colon included, is compared
        // case-insensitively.
        return equalsIgnoreCase(entry);
    }

    private static Matcher equalsIgnoreCase(String value) {
        return input -> input.equalsIgnoreCase(value);
    }

    private static Matcher contains(String value) {
        // Locale.ROOT keeps case folding independent of the server locale. The value is lowered
        // once here and the input on every call.
        String lower = value.toLowerCase(Locale.ROOT);
        return input -> input.toLowerCase(Locale.ROOT).contains(lower);
    }

    private static Matcher startsWith(String value) {
        String lower = value.toLowerCase(Locale.ROOT);
        return input -> input.toLowerCase(Locale.ROOT).startsWith(lower);
    }

    private static Matcher endsWith(String value) {
        String lower = value.toLowerCase(Locale.ROOT);
        return input -> input.toLowerCase(Locale.ROOT).endsWith(lower);
    }

    private static Matcher regex(String value) {
        // Compiled eagerly, so an invalid pattern throws while building matchers, not during a
        // drop. find() matches anywhere in the input and is case-sensitive unless the pattern says
        // otherwise.
        Pattern pattern = Pattern.compile(value);
        return input -> pattern.matcher(input).find();
    }
}
