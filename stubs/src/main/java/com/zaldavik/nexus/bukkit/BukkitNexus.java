// Stand-in for the nexus SDK's Bukkit entry point (the maker's SDK is not served): its services over the host.
package com.zaldavik.nexus.bukkit;

import com.zaldavik.nexus.api.command.Command;
import com.zaldavik.nexus.api.config.Config;
import com.zaldavik.nexus.api.data.DataStoreBuilder;
import com.zaldavik.nexus.api.lang.LangBuilder;
import com.zaldavik.nexus.bukkit.command.BukkitSender;
import com.zaldavik.nexus.bukkit.text.Messages;

import java.io.InputStream;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitNexus {

    private static final BukkitNexus INSTANCE = new BukkitNexus();

    private final Configs configs = new Configs();
    private final Data data = new Data();
    private final Langs lang = new Langs();
    private final Messages messages = new Messages();
    private final Listeners listeners = new Listeners();
    private final Commands commands = new Commands();

    private BukkitNexus() {
    }

    public static BukkitNexus get() {
        return INSTANCE;
    }

    public Configs configs() {
        return configs;
    }

    public Data data() {
        return data;
    }

    public Langs lang() {
        return lang;
    }

    public Messages messages() {
        return messages;
    }

    public Listeners listeners() {
        return listeners;
    }

    public Commands commands() {
        return commands;
    }

    // ---- services -----------------------------------------------------------

    public static final class Configs {

        /** A YAML config; a missing file gets the defaults written to it. {@code defaults} may be null. */
        public Config load(Path file, InputStream defaults) {
            return new Config(file, defaults);
        }
    }

    public static final class Data {

        /** A store kept under {@code <plugins folder>/Nexus/data/<name>/} by the file backend. */
        public <V> DataStoreBuilder<Object, V> store(String name, Class<V> type) {
            return new DataStoreBuilder<>(name, type, Bukkit.getPluginsFolder().resolve("Nexus/data").resolve(name));
        }
    }

    public static final class Langs {

        public LangBuilder builder() {
            return new LangBuilder();
        }
    }

    public static final class Listeners {

        public void register(JavaPlugin plugin, Listener listener) {
            Bukkit.registerEvents(listener, plugin);
        }

        public void unregister(JavaPlugin plugin) {
            Bukkit.unregisterEvents(plugin);
        }
    }

    public static final class Commands {

        public void register(JavaPlugin plugin, Command command) {
            Bukkit.registerCommand(plugin, command.name(),
                    (sender, args) -> command.execute(new BukkitSender(sender), args));
        }

        public void unregister(JavaPlugin plugin) {
            Bukkit.unregisterCommands(plugin);
        }
    }
}
