package com.zaldavik.dropGuard.listener;

import com.zaldavik.dropGuard.toggle.ToggleService;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Keeps the per-player toggle state in sync with join/quit: it is loaded when a player joins and
 * evicted when the player leaves.
 */
public final class ToggleDataListener implements Listener {

    private final ToggleService toggles;

    public ToggleDataListener(ToggleService toggles) {
        this.toggles = toggles;
    }

    /**
     * Loads the joining player's toggle.
     *
     * @param event the join event
     */
    @EventHandler
    private void onPlayerJoin(PlayerJoinEvent event) {
        // Paired with eviction on quit, so the toggle is held only between a player's join and
        // quit.
        toggles.load(event.getPlayer().getUniqueId());
    }

    /**
     * Evicts the quitting player's toggle entry.
     *
     * @param event the quit event
     */
    @EventHandler
    private void onPlayerQuit(PlayerQuitEvent event) {
        toggles.evict(event.getPlayer().getUniqueId());
    }
}
