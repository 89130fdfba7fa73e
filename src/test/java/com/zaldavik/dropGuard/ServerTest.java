package com.zaldavik.dropGuard;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs DropGuard as the stand-in host loads it, in a fresh server folder per test. */
abstract class ServerTest {

    /**
     * A fresh folder per test, so config, language and toggle files never carry over between
     * tests.
     */
    @TempDir
    Path server;
    final List<String> logs = new ArrayList<>();
    /**
     * The same named logger is shared by every test. That is why the handler is removed after each
     * one; otherwise earlier tests' lists would keep collecting lines.
     */
    private final Logger logger = Logger.getLogger("DropGuard");
    private final Handler capture = new Handler() {
        @Override
        public void publish(LogRecord record) {
            // Keeps only the raw message, so tests compare the text before any formatting.
            logs.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    /** Writes a file under plugins/DropGuard/; config.yml keys left out come from the bundled one. */
    void write(String path, String text) throws IOException {
        Path file = server.resolve("plugins/DropGuard").resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    void start() throws ReflectiveOperationException {
        Bukkit.start(server);
        // Attached before loading so warnings logged during startup are captured.
        logger.addHandler(capture);
        Bukkit.loadPlugin();
    }

    @AfterEach
    void stop() {
        Bukkit.stop();
        logger.removeHandler(capture);
    }

    static Player join(String name, String... permissions) {
        // Every player made by join uses en_us; locale tests call Bukkit.join directly.
        Player player = Bukkit.join(name, "en_us");
        for (String permission : permissions) player.addPermission(permission);
        return player;
    }

    static ItemStack item(Material material) {
        return new ItemStack(material, 1);
    }

    /** Runs the line for the sender and gives the last line it received. */
    static String run(CommandSender sender, String line) {
        Bukkit.dispatchCommand(sender, line);
        // Throws IndexOutOfBoundsException if the sender received nothing.
        return sender.getReceived().get(sender.getReceived().size() - 1);
    }
}
