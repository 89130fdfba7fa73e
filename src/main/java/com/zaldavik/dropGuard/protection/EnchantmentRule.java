package com.zaldavik.dropGuard.protection;

import java.util.Locale;

/**
 * A protected-enchantment entry parsed from {@code <enchant>[:<minLevel>]}.
 *
 * <p>A stack matches when it carries {@code enchant} at level ≥ {@code minLevel} (1 when
 * omitted).
 */
public final class EnchantmentRule {

    private final String key;
    private final int minLevel;

    private EnchantmentRule(String key, int minLevel) {
        this.key = key;
        this.minLevel = minLevel;
    }

    /**
     * Parses a {@code <enchant>[:<minLevel>]} entry. A missing or non-numeric level defaults to 1;
     * levels below 1 are raised to 1.
     *
     * @param entry the raw configuration entry
     * @return the parsed rule
     */
    public static EnchantmentRule parse(String entry) {
        // Limit 2: "sharpness:5" gives key "sharpness" and level "5".
        String[] parts = entry.split(":", 2);
        // Trimmed and lowercased to match the lowercase keys the caller passes.
        String key = parts[0].trim().toLowerCase(Locale.ROOT);
        int level = 1;
        if (parts.length == 2) {
            try {
                // Levels of 0 or below are raised to 1, so "unbreaking:0" acts as level 1.
                level = Math.max(1, Integer.parseInt(parts[1].trim()));
            } catch (NumberFormatException ignored) {
                // fall back to the default level
            }
        }
        return new EnchantmentRule(key, level);
    }

    /**
     * Tells whether a stack carrying the given enchantment at the given level satisfies this rule.
     *
     * @param enchantKey the lowercase enchantment key name
     * @param level      the carried level
     * @return {@code true} when the key matches and the level meets this rule's minimum
     */
    public boolean matches(String enchantKey, int level) {
        // Exact comparison, so enchantKey must already be lowercase.
        return key.equals(enchantKey) && level >= minLevel;
    }
}
