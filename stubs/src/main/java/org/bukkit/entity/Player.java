// Stand-in for a Bukkit player: a command sender with a UUID derived from the name, a locale, a dead flag and an inventory.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class Player extends CommandSender {

    private final UUID uuid;
    private final String locale;
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean dead;

    public Player(String name, String locale) {
        super(name, false);
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.locale = locale;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public String getLocale() {
        return locale;
    }

    public boolean isDead() {
        return dead;
    }

    public void setDead(boolean dead) {
        this.dead = dead;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Location getLocation() {
        return new Location();
    }

    public void sendActionBar(String message) {
        receive("[actionbar] " + message);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        receive("[sound] " + sound + " " + volume + " " + pitch);
    }

    /** Drops the stack as the player would; true when the drop went through. */
    public boolean drop(ItemStack stack) {
        return !Bukkit.callEvent(new PlayerDropItemEvent(this, new Item(stack))).isCancelled();
    }
}
