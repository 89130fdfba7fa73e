/*
 * Checks each user-facing feature of the plugin from outside, through ServerTest: lifecycle,
 * prompting, rule matching, commands, storage, languages, formatting, feedback and debug logging.
 * Every test starts a fresh server folder, optionally writing config or language files first.
 * Players act by dropping items or running command lines. The assertions read the drop result, the
 * player's received lines (action-bar text is prefixed "[actionbar]" and sounds appear as "[sound]
 * name volume pitch") and the captured log lines. Some tests stop and start again on the same
 * folder to check what survives a restart.
 */
package com.zaldavik.dropGuard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/** One test a job of shared/JOBS.md, through the plugin as the host loads it. */
class JobsTest extends ServerTest {

    @Test
    void startWritesFilesAndLoadsOnlinePlayersStopRemovesCommandAndListeners() throws Exception {
        start();
        Player alex = join("Alex", "dropguard.toggle");
        run(alex, "/dropguard toggle");
        // The toggle turns this player's protection off before the stop, which the reload at the
        // end of the test depends on.
        Bukkit.stop();
        Path folder = server.resolve("plugins/DropGuard");
        // The start must have copied the bundled config and both language files into
        // plugins/DropGuard.
        for (String file : List.of("config.yml", "lang/en.yml", "lang/es.yml"))
            assertTrue(Files.exists(folder.resolve(file)), file);
        // After the stop the command must no longer be registered, so dispatch returns false, and
        // the drop listener must be gone too, so the sword goes through unprompted.
        assertFalse(Bukkit.dispatchCommand(alex, "/dropguard"));
        assertTrue(alex.drop(item(Material.DIAMOND_SWORD)));

        // The plugin loads again while the player is still online with no new join, so the stored
        // off toggle must be read at start rather than only on join.
        Bukkit.loadPlugin();
        assertTrue(alex.drop(item(Material.DIAMOND_SWORD)), "the online player's stored toggle (off) is loaded");
    }

    @Test
    void protectedDropIsCancelledWithAPromptThenConfirmed() throws Exception {
        start();
        Player alex = join("Alex");
        // A stack of 2 makes the prompt read "2x Diamond Sword", the name built from
        // DIAMOND_SWORD. The 5 seconds is the bundled timeout, and the three channels arrive in
        // the order chat, action bar, sound.
        assertFalse(alex.drop(new ItemStack(Material.DIAMOND_SWORD, 2)));
        assertEquals(List.of("§eDrop §62x Diamond Sword§e again within 5 seconds to confirm.",
                "[actionbar] §6Drop Diamond Sword again to confirm",
                "[sound] BLOCK_NOTE_BLOCK_PLING 1.0 1.0"), alex.getReceived());
        // The confirming drop is a stack of 1, so only the material has to match the pending
        // prompt, not the amount.
        assertTrue(alex.drop(item(Material.DIAMOND_SWORD)));
    }

    @Test
    void configuredRulesDecideWhatIsProtected() throws Exception {
        start();
        Player alex = join("Alex");
        // Plain STONE is unprotected under the bundled config, but a stone named "Legendary Blade"
        // matches a name rule, and the prompt shows the display name instead of the material.
        assertTrue(alex.drop(item(Material.STONE)));
        assertFalse(alex.drop(named(Material.STONE, "Legendary Blade")));
        assertTrue(alex.getReceived().get(0).contains("Legendary Blade"));
        // DIRT carrying a Legendary name still goes through because the exception list is checked
        // before the name rules.
        assertTrue(alex.drop(named(Material.DIRT, "Legendary Dirt")), "exceptions come first");
    }

    @Test
    void toggleTurnsProtectionOffAndOn() throws Exception {
        start();
        Player alex = join("Alex", "dropguard.toggle");
        // Protection starts enabled by the bundled default, so the first toggle disables it and
        // the second enables it again.
        assertEquals("§eDrop protection disabled.", run(alex, "/dropguard toggle"));
        assertTrue(alex.drop(item(Material.DIAMOND_SWORD)));
        assertEquals("§aDrop protection enabled.", run(alex, "/dropguard toggle"));
        assertFalse(alex.drop(item(Material.DIAMOND_SWORD)));
    }

    @Test
    void statusReportsOwnAndOthersProtection() throws Exception {
        start();
        Player alex = join("Alex", "dropguard.toggle");
        Player admin = join("Admin", "dropguard.admin");
        assertEquals("§7Your drop protection is §aenabled§7.", run(alex, "/dropguard status"));
        run(admin, "/dropguard toggle Alex");
        // The lower-case "alex" still finds the player, so the name lookup ignores case, and the
        // reply uses the player's own spelling.
        assertEquals("§7Drop protection of Alex is §edisabled§7.", run(admin, "/dropguard status alex"));
    }

    @Test
    void reloadHandsNewConfigAndLanguagesToEveryModule() throws Exception {
        start();
        Player admin = join("Admin", "dropguard.admin");
        // After the reload the materials list holds only STONE and the timeout is 9, so the sword
        // passes, stone is cancelled, and the template "<item> in <seconds>" becomes "Stone in 9".
        write("config.yml", "confirmation:\n  timeout: 9\nprotection:\n  materials:\n    list: [STONE]\n");
        write("lang/en.yml", "reloaded: Fresh\ndrop-confirm: <item> in <seconds>\n");
        assertEquals("Fresh", run(admin, "/dropguard reload"));
        assertTrue(admin.drop(item(Material.DIAMOND_SWORD)));
        assertFalse(admin.drop(item(Material.STONE)));
        assertTrue(admin.getReceived().contains("Stone in 9"));
    }

    @Test
    void bareOrUnknownSubcommandShowsHelp() throws Exception {
        start();
        Player alex = join("Alex");
        // Both the bare command and an unknown word reach the help text with its DropGuard
        // heading.
        assertTrue(run(alex, "/dropguard").startsWith("§6DropGuard"));
        assertTrue(run(alex, "/dropguard foo").startsWith("§6DropGuard"));
    }

    @Test
    void toggleIsStoredAndKeptAcrossRestarts() throws Exception {
        // With default-enabled false, the first toggle turns protection on, and that state is what
        // gets stored.
        write("config.yml", "confirmation:\n  default-enabled: false\n");
        start();
        Player alex = join("Alex", "dropguard.toggle");
        run(alex, "/dropguard toggle");
        Bukkit.stop();
        Path stored = server.resolve("plugins/Nexus/data/dropguard_toggles/" + alex.getUniqueId() + ".json");
        assertTrue(Files.exists(stored));

        start();
        // After the restart the stored value is read back as enabled, while a player with no
        // stored file falls back to the off default, so their sword drop goes through.
        assertEquals("§7Your drop protection is §aenabled§7.", run(join("Alex", "dropguard.toggle"), "/dropguard status"));
        assertTrue(join("Bea").drop(item(Material.DIAMOND_SWORD)), "defaults to confirmation.default-enabled");

        Bukkit.stop();
        // Replacing the JSON file with a directory of the same path makes both reading and writing
        // fail. The plugin must log each failure with the UUID instead of aborting the join or the
        // command.
        Files.delete(stored);
        Files.createDirectory(stored);
        start();
        run(join("Alex", "dropguard.toggle"), "/dropguard toggle");
        assertTrue(logs.contains("Failed to load drop toggle for " + alex.getUniqueId()));
        assertTrue(logs.contains("Failed to save drop toggle for " + alex.getUniqueId()));
    }

    @Test
    void playersGetTheBundleOfTheirLocaleElseTheDefault() throws Exception {
        write("lang/fr.yml", "help: Aide\n");
        start();
        // es_es gets the bundled Spanish help, and fr_fr gets the user-added lang/fr.yml. de_de
        // has no bundle, so it falls back to the default, which the expected text shows is
        // Spanish.
        assertTrue(run(Bukkit.join("Sofia", "es_es"), "/dropguard").contains("activa o desactiva"));
        assertEquals("Aide", run(Bukkit.join("Luc", "fr_fr"), "/dropguard"));
        assertTrue(run(Bukkit.join("Hans", "de_de"), "/dropguard").contains("activa o desactiva"));
    }

    @Test
    void messageFormatLegacyOrMiniMessageWithFallback() throws Exception {
        write("config.yml", "behavior:\n  message-formatter-mode: legacy\n");
        write("lang/en.yml", "help: \"&cHelp <red>here\"\nreloaded: \"&aOk <green>done\"\n");
        start();
        Player admin = join("Admin", "dropguard.admin");
        // In legacy mode "&c" becomes a colour code and the MiniMessage tag "<red>" stays as
        // literal text.
        assertEquals("§cHelp <red>here", run(admin, "/dropguard"));
        write("config.yml", "behavior:\n  message-formatter-mode: FANCY\n");
        // FANCY is not a mode, so the reload logs a warning and uses MINI_MESSAGE: now "<green>"
        // turns into the colour code and "&a" stays literal.
        assertEquals("&aOk §adone", run(admin, "/dropguard reload"));
        assertTrue(logs.contains("Invalid message-formatter-mode 'FANCY'. Defaulting to MINI_MESSAGE."));
    }

    @Test
    void feedbackChannelsAndSoundFollowTheSettings() throws Exception {
        write("config.yml", "feedback:\n  chat:\n    enabled: false\n  sound:\n    name: NOPE\n    volume: 0.5\n");
        start();
        Player alex = join("Alex");
        alex.drop(item(Material.DIAMOND_SWORD));
        // With chat disabled only the action bar and sound remain. The invalid sound name falls
        // back to the default sound, but the configured volume 0.5 is kept, with pitch still 1.0.
        assertEquals(List.of("[actionbar] §6Drop Diamond Sword again to confirm",
                "[sound] BLOCK_NOTE_BLOCK_PLING 0.5 1.0"), alex.getReceived());
        assertTrue(logs.contains("Invalid sound name 'NOPE'. Defaulting to BLOCK_NOTE_BLOCK_PLING."));
    }

    @Test
    void debugLogsOnlyWhenOn() throws Exception {
        write("config.yml", "debug: true\n");
        start();
        // With debug on, the start logs the storage setup, memory cache and file backend under
        // this config.
        assertTrue(logs.stream().anyMatch(line -> line.startsWith("[debug] Storage configured: cache=memory backend=file")));
        write("config.yml", "debug: false\n");
        run(join("Admin", "dropguard.admin"), "/dropguard reload");
        // Logs are cleared after the reload so its own lines are not counted; the toggle that
        // follows with debug off must log nothing at all.
        logs.clear();
        run(join("Alex", "dropguard.toggle"), "/dropguard toggle");
        assertEquals(List.of(), logs);
    }

    static ItemStack named(Material material, String name) {
        ItemStack stack = item(material);
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(name);
        // The changed meta is set back on the stack so that the stack carries the display name.
        stack.setItemMeta(meta);
        return stack;
    }
}
