// Stand-in for Bukkit's Enchantment: a few constants, each with its minecraft: key.
package org.bukkit.enchantments;

import java.util.Locale;

import org.bukkit.NamespacedKey;

public enum Enchantment {
    SHARPNESS, UNBREAKING, MENDING, EFFICIENCY;

    public NamespacedKey getKey() {
        return new NamespacedKey("minecraft", name().toLowerCase(Locale.ROOT));
    }
}
