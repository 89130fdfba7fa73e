// Stand-in for Bukkit's PlayerInventory: 36 slots that can be filled.
package org.bukkit.inventory;

public final class PlayerInventory {

    private final ItemStack[] slots = new ItemStack[36];

    /** The first empty slot, or -1 when the inventory is full. */
    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++)
            if (slots[i] == null) return i;
        return -1;
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }
}
