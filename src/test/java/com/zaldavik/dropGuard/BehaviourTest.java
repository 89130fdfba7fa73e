/*
 * Runs the plugin end to end through ServerTest to check the edge cases of the drop prompt, the
 * command's sender and permission checks, and config loading. Each test may first write config.yml
 * into the server folder, then starts the server, joins players and drops items or runs command
 * lines. The assertions treat a drop returning true as going through and false as cancelled with a
 * prompt. Command results are the last line the sender received, and log checks read the DropGuard
 * messages that ServerTest captures.
 */
package com.zaldavik.dropGuard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** The drop flow, the command's permission branches and the config rules the jobs rest on. */
class BehaviourTest extends ServerTest {

    // ---- DropListener and ConfirmationManager -----------------------------

    @Test
    void anotherMaterialOrAnExpiredPromptPromptsAgain() throws Exception {
        // A timeout of 0 makes each prompt expire at once, so after the 20 ms sleep the second
        // sword drop must be cancelled and prompt again instead of confirming.
        write("config.yml", "confirmation:\n  timeout: 0\n");
        start();
        Player alex = join("Alex");
        assertFalse(alex.drop(item(Material.DIAMOND_SWORD)));
        Thread.sleep(20);
        assertFalse(alex.drop(item(Material.DIAMOND_SWORD)));
        Bukkit.stop();

        // The second start reads the same folder, so the config.yml written above is loaded again.
        start();
        Player bea = join("Bea");
        assertFalse(bea.drop(item(Material.DIAMOND_SWORD)));
        // A pickaxe dropped while a sword prompt is pending is a different material, so it is
        // cancelled as a new prompt and the sword after it is cancelled as well.
        assertFalse(bea.drop(item(Material.NETHERITE_PICKAXE)));
        assertFalse(bea.drop(item(Material.DIAMOND_SWORD)));
    }

    @Test
    void anUnprotectedDropOrQuittingClearsThePrompt() throws Exception {
        start();
        Player alex = join("Alex");
        alex.drop(item(Material.DIAMOND_SWORD));
        // STONE is not protected under the bundled config, so it goes through, and that
        // unprotected drop must clear the pending sword prompt, which is why the next sword drop
        // is cancelled again.
        assertTrue(alex.drop(item(Material.STONE)));
        assertFalse(alex.drop(item(Material.DIAMOND_SWORD)));
        // Quitting must drop the pending prompt, so a fresh join under the same name is prompted
        // on its first sword drop.
        Bukkit.quit(alex);
        assertFalse(join("Alex").drop(item(Material.DIAMOND_SWORD)));
    }

    @Test
    void deadPlayersAndFullInventoriesWithRequireEmptySlotAreLeftAlone() throws Exception {
        write("config.yml", "confirmation:\n  require-empty-slot: true\n");
        start();
        Player dead = join("Dead");
        // A dead player's drop is expected to go through even though the sword is protected.
        dead.setDead(true);
        assertTrue(dead.drop(item(Material.DIAMOND_SWORD)));
        Player full = join("Full");
        // Slots 0 to 35 filled leave no empty slot, so with require-empty-slot the sword goes
        // through; clearing slot 3 gives one free slot and the drop is cancelled again.
        for (int slot = 0; slot < 36; slot++) full.getInventory().setItem(slot, item(Material.STONE));
        assertTrue(full.drop(item(Material.DIAMOND_SWORD)));
        full.getInventory().setItem(3, null);
        assertFalse(full.drop(item(Material.DIAMOND_SWORD)));
    }

    // ---- DropGuardCommand -----------------------------------------------------

    @Test
    void eachSubcommandChecksItsPermission() throws Exception {
        start();
        Player guest = join("Guest");
        // With only dropguard.toggle the player may toggle and check themselves, but naming
        // another player or reloading is denied, as the loop below shows.
        Player alex = join("Alex", "dropguard.toggle");
        String denied = "§cYou don't have permission to do that.";
        for (String line : new String[] {"/dropguard toggle", "/dropguard status", "/dropguard reload"})
            assertEquals(denied, run(guest, line), line);
        for (String line : new String[] {"/dropguard toggle Guest", "/dropguard status Guest", "/dropguard reload"})
            assertEquals(denied, run(alex, line), line);
        // As op the same player may toggle someone else; the guest's protection is then off, so
        // their sword drop goes through.
        alex.setOp(true);
        assertEquals("§eDrop protection disabled for Guest.", run(alex, "/dropguard toggle Guest"));
        assertTrue(guest.drop(item(Material.DIAMOND_SWORD)));
    }

    @Test
    void theConsoleMustNameAnOnlinePlayer() throws Exception {
        start();
        CommandSender console = Bukkit.getConsoleSender();
        // Without a player argument the console gets the player-only line; the Spanish text
        // matches the bundle JobsTest expects for a locale that has no bundle of its own.
        assertEquals("§cSolo un jugador puede hacer eso; indica un jugador.", run(console, "/dropguard toggle"));
        assertEquals("§cSolo un jugador puede hacer eso; indica un jugador.", run(console, "/dropguard status"));
        // A name that matches no online player gives the not-online line for both subcommands.
        assertEquals("§cEse jugador no está conectado.", run(console, "/dropguard toggle Nobody"));
        assertEquals("§cEse jugador no está conectado.", run(console, "/dropguard status Nobody"));
    }

    // ---- MainConfiguration ----------------------------------------------------

    @Test
    void anInvalidMatcherIsSkippedWithAWarning() throws Exception {
        // 'REGEX:[' is an unclosed pattern, so the start must log this warning and keep loading;
        // the STONE entry after it still applies, shown by the cancelled drop.
        write("config.yml", "protection:\n  materials:\n    list: ['REGEX:[', STONE]\n");
        start();
        assertTrue(logs.stream().anyMatch(line -> line.startsWith(
                "Skipping invalid matcher 'REGEX:[' at protection.materials.list")));
        assertFalse(join("Alex").drop(item(Material.STONE)));
    }

    @Test
    void writeBehindSavesOnItsInterval() throws Exception {
        write("config.yml", "data:\n  write-behind:\n    enabled: true\n    interval: 1\n");
        start();
        Player alex = join("Alex", "dropguard.toggle");
        run(alex, "/dropguard toggle");
        // Toggles are stored per player UUID as JSON files in the dropguard_toggles store under
        // the Nexus data folder.
        Path file = server.resolve("plugins/Nexus/data/dropguard_toggles/" + alex.getUniqueId() + ".json");
        // With write-behind on, the toggle is held back at first, so the file must not exist yet
        // right after the command.
        assertFalse(Files.exists(file));
        // Polls up to 30 times at 100 ms, about 3 seconds in all, for the timed save.
        for (int i = 0; i < 30 && !Files.exists(file); i++) Thread.sleep(100);
        // One toggle from the enabled default stores the single field as false.
        assertEquals("{\"enabled\":false}", Files.readString(file));
    }
}
