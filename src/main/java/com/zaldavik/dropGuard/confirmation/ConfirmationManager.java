package com.zaldavik.dropGuard.confirmation;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Tracks each player's currently pending drop confirmation and applies the plugin's
 * confirmation timeout.
 *
 * <p>At most one pending entry exists per player; a fresh first drop replaces any previous one.
 * Lookups against the timeout are performed lazily, so no background expiry task is required.
 */
public final class ConfirmationManager {

    /**
     * Keyed by player UUID with one entry per player, so a later remember() overwrites an earlier
     * prompt for a different material.
     */
    private final Map<UUID, DropEntry> pending = new ConcurrentHashMap<>();
    /**
     * Volatile so values written by reload() are seen by event handlers without locking.
     */
    private volatile int timeoutSeconds;
    private volatile boolean requireEmptySlot;

    public ConfirmationManager(int timeoutSeconds, boolean requireEmptySlot) {
        this.timeoutSeconds = timeoutSeconds;
        this.requireEmptySlot = requireEmptySlot;
    }

    /**
     * Applies freshly loaded configuration values.
     *
     * @param timeoutSeconds    the new confirmation window in seconds
     * @param requireEmptySlot  whether the confirmation flow requires a free inventory slot
     */
    public void reload(int timeoutSeconds, boolean requireEmptySlot) {
        this.timeoutSeconds = timeoutSeconds;
        this.requireEmptySlot = requireEmptySlot;
    }

    /** @return whether the confirmation flow requires a free inventory slot. */
    public boolean isEmptySlotRequired() {
        return requireEmptySlot;
    }

    /** @return the configured confirmation window in seconds. */
    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    /**
     * Checks whether the player has an unexpired pending prompt for the given material.
     *
     * <p>Returns {@code false} for missing, expired, or non-matching entries.
     *
     * @param player   the dropping player
     * @param material the material being dropped
     * @return {@code true} if this drop completes the confirmation and should be allowed through
     */
    public boolean isPending(Player player, Material material) {
        DropEntry entry = pending.get(player.getUniqueId());
        // Expiry uses the timeout in force now, so a reload also changes windows already open.
        // Expired entries are not removed here; they stay until remember() or clear() replaces
        // them.
        if (entry == null || entry.isExpired(timeoutSeconds)) {
            return false;
        }
        // Only the material is compared, so any stack of that material completes the confirmation.
        return entry.getMaterial() == material;
    }

    /**
     * Records (or overwrites) the pending confirmation for the player.
     *
     * @param player   the dropping player
     * @param material the material the prompt references
     */
    public void remember(Player player, Material material) {
        pending.put(player.getUniqueId(), new DropEntry(material));
    }

    /**
     * Removes any pending confirmation for the player.
     *
     * @param player the player to clear
     */
    public void clear(Player player) {
        pending.remove(player.getUniqueId());
    }
}
