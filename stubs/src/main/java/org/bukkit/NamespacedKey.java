// Stand-in for Bukkit's NamespacedKey.
package org.bukkit;

/**
 * toString gives the record form here, not Bukkit's namespace:key.
 */
public record NamespacedKey(String namespace, String key) {

    public String getKey() {
        return key;
    }
}
