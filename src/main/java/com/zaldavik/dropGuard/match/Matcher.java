package com.zaldavik.dropGuard.match;

/**
 * Tests whether a string value satisfies a single configured match condition.
 *
 * <p>Instances are produced by {@link Matchers#from(String)} and used by the protection engine
 * for material names, custom names, lore lines, and exception entries.
 */
@FunctionalInterface
public interface Matcher {

    /**
     * Checks whether the given value is considered a match.
     *
     * @param value the string to test, typically a material name, display name, or lore line
     * @return {@code true} if the value matches this condition, otherwise {@code false}
     */
    boolean matches(String value);
}
