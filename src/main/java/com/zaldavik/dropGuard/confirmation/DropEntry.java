package com.zaldavik.dropGuard.confirmation;

import org.bukkit.Material;

/**
 * Holds the pending state of a drop confirmation: the targeted material and when the
 * confirmation was requested.
 */
public final class DropEntry {

    private final Material material;
    /**
     * Wall-clock milliseconds taken at construction, so a system clock change shifts expiry.
     */
    private final long time = System.currentTimeMillis();

    public DropEntry(Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }

    /**
     * Tells whether this entry has exceeded its confirmation window.
     *
     * @param timeoutSeconds the allowed confirmation window in seconds
     * @return {@code true} if more than {@code timeoutSeconds} have passed since the entry was created
     */
    public boolean isExpired(int timeoutSeconds) {
        // The 1000L widens to long before multiplying, so large timeouts cannot overflow int. With
        // 5 seconds the entry expires only after more than 5000 ms.
        return System.currentTimeMillis() - time > timeoutSeconds * 1000L;
    }
}
