// Stand-in for Bukkit's Material: a handful of items.
package org.bukkit;

public enum Material {
    AIR, DIRT, STONE, COBBLESTONE, DIAMOND, DIAMOND_SWORD, NETHERITE_PICKAXE, ELYTRA, TOTEM_OF_UNDYING, WHEAT_SEEDS,
    ENCHANTED_BOOK
}
