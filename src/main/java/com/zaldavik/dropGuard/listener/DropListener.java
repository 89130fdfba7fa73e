package com.zaldavik.dropGuard.listener;

import com.zaldavik.dropGuard.confirmation.ConfirmationManager;
import com.zaldavik.dropGuard.feedback.FeedbackService;
import com.zaldavik.dropGuard.protection.ProtectionEngine;
import com.zaldavik.dropGuard.toggle.ToggleService;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Intercepts player item-drop events and enforces the drop-confirmation flow.
 *
 * <p>A protected drop is cancelled unless the player has a valid unexpired prior prompt for the
 * exact material just dropped.
 */
public final class DropListener implements Listener {

    private final ProtectionEngine engine;
    private final ConfirmationManager manager;
    private final FeedbackService feedback;
    private final ToggleService toggles;

    public DropListener(ProtectionEngine engine, ConfirmationManager manager, FeedbackService feedback, ToggleService toggles) {
        this.engine = engine;
        this.manager = manager;
        this.feedback = feedback;
        this.toggles = toggles;
    }

    /**
     * Decides whether to prompt for confirmation or let the drop through.
     *
     * <ul>
     *   <li>Dead players are left untouched.</li>
     *   <li>Players who disabled protection for themselves are left untouched.</li>
     *   <li>When an empty slot is required and the inventory has none, the drop is left untouched.</li>
     *   <li>Items that do not match any protection rule drop immediately and clear any pending prompt.</li>
     *   <li>When an unexpired pending prompt references the same material, the drop is allowed through.</li>
     *   <li>Otherwise the original drop is cancelled and a fresh prompt is sent.</li>
     * </ul>
     *
     * @param event the item-drop event
     */
    @EventHandler(ignoreCancelled = true)
    private void onPlayerDropItem(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        if (player.isDead()) {
            return;
        }

        // Players who turned protection off drop freely and keep any pending entry.
        if (!toggles.isEnabled(player.getUniqueId())) {
            return;
        }

        // firstEmpty() returns -1 when no slot is free. The drop then passes without a prompt, and
        // any pending entry is kept.
        if (manager.isEmptySlotRequired() && player.getInventory().firstEmpty() == -1) {
            return;
        }

        ItemStack stack = event.getItemDrop().getItemStack();
        // An unprotected drop resets the pending prompt, so the next protected drop must be
        // confirmed again.
        if (!engine.requiresConfirmation(stack)) {
            manager.clear(player);
            return;
        }
        Material material = stack.getType();

        // Clearing makes each confirmation allow exactly one drop. A third drop of the same
        // material prompts again.
        if (manager.isPending(player, material)) {
            manager.clear(player);
            return;
        }

        // Overwrites a pending prompt for another material. Cancelling the event below keeps the
        // item in the inventory.
        manager.remember(player, material);
        feedback.prompt(player, stack, manager.getTimeoutSeconds());
        event.setCancelled(true);
    }

    /**
     * Clears any pending confirmation state for a leaving player.
     *
     * @param event the quit event
     */
    @EventHandler
    private void onPlayerQuit(PlayerQuitEvent event) {
        // Removes the entry so the map does not hold players who have left.
        manager.clear(event.getPlayer());
    }
}
