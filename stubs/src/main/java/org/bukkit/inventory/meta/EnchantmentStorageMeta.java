// Stand-in for Bukkit's EnchantmentStorageMeta: the meta of an enchanted book.
package org.bukkit.inventory.meta;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public final class EnchantmentStorageMeta extends ItemMeta {

    private final Map<Enchantment, Integer> stored = new HashMap<>();

    public Map<Enchantment, Integer> getStoredEnchants() {
        return Map.copyOf(stored);
    }

    /**
     * Bukkit's also takes ignoreLevelRestriction and returns a boolean.
     */
    public void addStoredEnchant(Enchantment enchantment, int level) {
        stored.put(enchantment, level);
    }
}
