package com.zaldavik.dropGuard.config;

import com.zaldavik.dropGuard.feedback.FeedbackSettings;
import com.zaldavik.dropGuard.match.Matcher;
import com.zaldavik.dropGuard.match.Matchers;
import com.zaldavik.dropGuard.protection.EnchantmentRule;
import com.zaldavik.dropGuard.protection.ProtectionRules;
import com.zaldavik.nexus.api.config.Config;
import com.zaldavik.nexus.api.data.DataStoreBuilder;
import com.zaldavik.nexus.api.data.MongoSettings;
import com.zaldavik.nexus.api.data.RedisSettings;
import com.zaldavik.nexus.api.data.SqlSettings;
import com.zaldavik.nexus.api.data.WritePolicy;
import com.zaldavik.nexus.api.lang.Lang;
import com.zaldavik.nexus.api.lang.LangBuilder;
import com.zaldavik.nexus.api.text.TextFormat;
import com.zaldavik.nexus.bukkit.BukkitNexus;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.stream.Stream;

import org.bukkit.Sound;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Reads DropGuard's own {@code config.yml} and {@code lang/*.yml} through the
 * nexus SDK. The SDK owns the raw file I/O; this loader turns raw values into
 * domain-typed configuration records.
 *
 * <p>The bundled {@code lang/en.yml} and {@code lang/es.yml} are copied out
 * when missing so server admins can edit them.
 */
public final class MainConfiguration {

    private final JavaPlugin plugin;
    private final BukkitNexus nexus;
    private final Consumer<String> debug;
    private Config config;

    public MainConfiguration(JavaPlugin plugin, BukkitNexus nexus, Consumer<String> debug) {
        this.plugin = plugin;
        this.nexus = nexus;
        this.debug = debug;
    }

    // ---- load ---------------------------------------------------------------

    /** Loads {@code config.yml}, with the bundled {@code config.yml} as its default source. */
    public void load() {
        Path file = plugin.getDataFolder().toPath().resolve("config.yml");
        // The bundled config.yml is passed as the default source for the file on disk.
        this.config = nexus.configs().load(file, plugin.getResource("config.yml"));
    }

    /** Reloads {@code config.yml} from disk. */
    public void reload() {
        config.reload();
    }

    // ---- language -----------------------------------------------------------

    /**
     * Builds the {@link Lang} bundle set: copies the bundled {@code en} and
     * {@code es} files into {@code lang/} when missing, then loads every
     * {@code .yml} file in {@code lang/} as a bundle named after the file.
     */
    public Lang loadLang() {
        // The bundled files are copied out before listing, so a fresh install has bundles to load.
        // Edited copies already on disk are kept.
        saveDefaultLang("en");
        saveDefaultLang("es");
        Path langDir = plugin.getDataFolder().toPath().resolve("lang");
        LangBuilder builder = nexus.lang().builder().defaultLocale(getDefaultLanguage());
        // If lang/ does not exist, the listing fails. The warning is logged and a Lang with no
        // bundles is built.
        try (Stream<Path> files = Files.list(langDir)) {
            files.filter(path -> path.getFileName().toString().endsWith(".yml"))
                    .forEach(path -> {
                        // The locale is the file name minus its trailing ".yml", e.g. "en.yml"
                        // becomes "en". Any other file name becomes a locale as-is.
                        String locale = path.getFileName().toString().replaceFirst("\\.yml$", "");
                        // No default source is given, so a bundle holds only the keys present in
                        // its file on disk.
                        Config bundle = nexus.configs().load(path, null);
                        Map<String, String> messages = new HashMap<>();
                        for (String key : bundle.keys()) {
                            // A key without a string value becomes "".
                            messages.put(key, bundle.getString(key, ""));
                        }
                        builder.bundle(locale, messages);
                    });
        } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "Failed to list language files", e);
        }
        return builder.build();
    }

    private void saveDefaultLang(String locale) {
        Path target = plugin.getDataFolder().toPath().resolve("lang").resolve(locale + ".yml");
        // Both checks stop saveResource from being called with no bundled resource, or for a file
        // already present; with replace=false it would not overwrite anyway.
        if (Files.notExists(target) && plugin.getResource("lang/" + locale + ".yml") != null)
            plugin.saveResource("lang/" + locale + ".yml", false);
    }

    /** The default player-facing locale. */
    public String getDefaultLanguage() {
        return config.getString("language.default", "es");
    }

    // ---- storage ------------------------------------------------------------

    /**
     * Configures the supplied builder's cache ({@code storage.cache}) and
     * backend ({@code storage.backend}) from config.yml.
     */
    public void applyStorage(DataStoreBuilder<?, ?> builder) {
        // The value is matched case-insensitively. Any value other than "redis" selects the
        // in-memory cache.
        String cache = config.getString("storage.cache", "memory").toLowerCase(Locale.ROOT);
        if (cache.equals("redis")) {
            builder.redisCache(redisSettings());
        } else {
            builder.memoryCache();
        }
        String backend = config.getString("storage.backend", "file").toLowerCase(Locale.ROOT);
        switch (backend) {
            case "sql":
                builder.sqlBackend(sqlSettings());
                break;
            case "mongo":
                builder.mongoBackend(mongoSettings());
                break;
            case "file":
            // An unknown backend name falls back to the file backend, just like "file".
            default:
                builder.fileBackend();
                break;
        }
        debug.accept("Storage configured: cache=" + cache + " backend=" + backend);
    }

    private RedisSettings redisSettings() {
        // An empty password is passed as null, so the settings carry no password at all.
        String pwd = config.getString("storage.redis.password", "");
        return new RedisSettings(
                config.getString("storage.redis.host", "localhost"),
                config.getInt("storage.redis.port", 6379),
                pwd.isEmpty() ? null : pwd,
                config.getInt("storage.redis.database", 0));
    }

    private MongoSettings mongoSettings() {
        return new MongoSettings(
                config.getString("storage.mongo.connection-string", "mongodb://localhost:27017"),
                config.getString("storage.mongo.database", "dropguard"));
    }

    private SqlSettings sqlSettings() {
        String pwd = config.getString("storage.sql.password", "");
        return new SqlSettings(
                config.getString("storage.sql.jdbc-url", "jdbc:mysql://localhost:3306/dropguard"),
                config.getString("storage.sql.username", "root"),
                pwd.isEmpty() ? null : pwd,
                config.getInt("storage.sql.pool-size", 10));
    }

    /** The configured {@link WritePolicy} (write-through or write-behind). */
    public WritePolicy getWritePolicy() {
        if (config.getBoolean("data.write-behind.enabled")) {
            return WritePolicy.writeBehind(
                    Duration.ofSeconds(config.getLong("data.write-behind.interval", 300)));
        }
        return WritePolicy.writeThrough();
    }

    // ---- behavior -----------------------------------------------------------

    /** Maps {@code behavior.message-formatter-mode} to a {@link TextFormat}. */
    public TextFormat getFormat() {
        String mode = config.getString("behavior.message-formatter-mode", "MINI_MESSAGE");
        try {
            // The mode is matched case-insensitively. The command calls this on every message, so
            // an invalid mode logs this warning each time.
            return TextFormat.valueOf(mode.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid message-formatter-mode '" + mode
                    + "'. Defaulting to MINI_MESSAGE.");
            return TextFormat.MINI_MESSAGE;
        }
    }

    /** The drop-confirm window, in seconds. */
    public int getTimeoutSeconds() {
        return config.getInt("confirmation.timeout", 5);
    }

    /** Whether protection defaults to ON for players. */
    public boolean isDefaultEnabled() {
        return config.getBoolean("confirmation.default-enabled");
    }

    /** Whether confirmation requires an empty slot. */
    public boolean isRequireEmptySlot() {
        return config.getBoolean("confirmation.require-empty-slot");
    }

    /** Whether debug logging is on. */
    public boolean isDebug() {
        return config.getBoolean("debug");
    }

    // ---- protection rules ---------------------------------------------------

    /** Assembles the {@link ProtectionRules} record from config sections. */
    public ProtectionRules buildProtectionRules() {
        // The arguments are positional and must follow the ProtectionRules component order.
        // Swapping two booleans or two lists would still compile.
        return new ProtectionRules(
                config.getBoolean("protection.protect-everything"),
                matchers("protection.exceptions"),
                config.getBoolean("protection.materials.enabled"),
                matchers("protection.materials.list"),
                config.getBoolean("protection.names.enabled"),
                config.getBoolean("protection.names.any-named"),
                matchers("protection.names.list"),
                config.getBoolean("protection.lore.enabled"),
                matchers("protection.lore.list"),
                config.getBoolean("protection.enchantments.enabled"),
                config.getBoolean("protection.enchantments.any-enchanted"),
                enchantmentRules("protection.enchantments.list"),
                config.getBoolean("protection.amount.enabled"),
                config.getInt("protection.amount.min", 64));
    }

    /** Reads a string list and converts each entry to a {@link Matcher} (logging skips). */
    private List<Matcher> matchers(String path) {
        List<Matcher> out = new ArrayList<>();
        for (String raw : config.getStringList(path)) {
            try {
                // An invalid entry is logged and skipped, so the rest of the list still loads.
                out.add(Matchers.from(raw));
            } catch (RuntimeException e) {
                plugin.getLogger().warning(
                        "Skipping invalid matcher '" + raw + "' at " + path + ": " + e.getMessage());
            }
        }
        return out;
    }

    private List<EnchantmentRule> enchantmentRules(String path) {
        List<EnchantmentRule> out = new ArrayList<>();
        for (String raw : config.getStringList(path))
            out.add(EnchantmentRule.parse(raw));
        return out;
    }

    // ---- feedback -----------------------------------------------------------

    /** Assembles the {@link FeedbackSettings} record from config sections. */
    public FeedbackSettings buildFeedbackSettings() {
        // The sound is resolved only when sound is enabled. Otherwise it stays null and no
        // invalid-name warning is logged.
        boolean sound = config.getBoolean("feedback.sound.enabled");
        return new FeedbackSettings(
                getFormat(),
                config.getBoolean("feedback.chat.enabled"),
                config.getBoolean("feedback.actionbar.enabled"),
                sound,
                sound ? getSound() : null,
                (float) config.getDouble("feedback.sound.volume", 1.0),
                (float) config.getDouble("feedback.sound.pitch", 1.0));
    }

    /**
     * Resolves the configured sound, defaulting to
     * {@code BLOCK_NOTE_BLOCK_PLING} and warning on an invalid name.
     */
    public Sound getSound() {
        String name = config.getString("feedback.sound.name", "BLOCK_NOTE_BLOCK_PLING");
        try {
            return Sound.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning(
                    "Invalid sound name '" + name + "'. Defaulting to BLOCK_NOTE_BLOCK_PLING.");
            return Sound.BLOCK_NOTE_BLOCK_PLING;
        }
    }
}
