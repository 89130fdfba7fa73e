// Stand-in for Bukkit's dropped Item entity.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public final class Item {

    private final ItemStack stack;

    public Item(ItemStack stack) {
        this.stack = stack;
    }

    public ItemStack getItemStack() {
        return stack;
    }
}
