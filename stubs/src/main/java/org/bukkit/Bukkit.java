// Stand-in for the Bukkit server (Minecraft is not rebuilt): players, events, commands and plugins in one static state.
package org.bukkit;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Bukkit {

    private record Handler(JavaPlugin plugin, Listener listener, Method method, boolean ignoreCancelled) {
    }

    private record Registered(JavaPlugin plugin, BiConsumer<CommandSender, String[]> executor) {
    }

    private static final Map<String, Player> players = new LinkedHashMap<>();
    private static final List<Handler> handlers = new ArrayList<>();
    private static final Map<String, Registered> commands = new HashMap<>();
    private static final List<JavaPlugin> plugins = new ArrayList<>();
    private static Path folder = Path.of("target/server");
    private static CommandSender console = new CommandSender("console", true);

    private Bukkit() {
    }

    // ---- server -------------------------------------------------------------

    /** Starts a fresh server in {@code serverFolder}: no players, handlers, commands or plugins. */
    public static void start(Path serverFolder) {
        folder = serverFolder;
        players.clear();
        handlers.clear();
        commands.clear();
        plugins.clear();
        console = new CommandSender("console", true);
    }

    /** Loads the plugin that {@code plugin.yml} on the classpath names, and enables it. */
    public static JavaPlugin loadPlugin() throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(Bukkit.class.getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(name, getPluginsFolder().resolve(name).toFile());
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Disables every plugin, as the server does when it stops. */
    public static void stop() {
        // Only onDisable runs here and the plugin's event handlers stay registered, unlike Bukkit,
        // which unregisters a disabled plugin's listeners.
        plugins.forEach(JavaPlugin::onDisable);
        plugins.clear();
    }

    public static Path getPluginsFolder() {
        return folder.resolve("plugins");
    }

    public static CommandSender getConsoleSender() {
        return console;
    }

    // ---- players ------------------------------------------------------------

    public static Collection<Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public static Player getPlayerExact(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    public static Player join(String name, String locale) {
        Player player = new Player(name, locale);
        players.put(name.toLowerCase(Locale.ROOT), player);
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public static void quit(Player player) {
        callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName().toLowerCase(Locale.ROOT));
    }

    // ---- events -------------------------------------------------------------

    /** Registers the listener's {@code @EventHandler} methods, private ones included. */
    public static void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, annotation.ignoreCancelled()));
            }
        }
    }

    public static void unregisterEvents(JavaPlugin plugin) {
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }

    public static <E> E callEvent(E event) {
        // Handlers run in the order they were registered, with no EventPriority ordering, unlike
        // Bukkit, which sorts handlers by priority before calling them.
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || handler.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled())
                continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                // An exception thrown by a handler stops the dispatch and is rethrown here, unlike
                // Bukkit, which logs it and goes on to the remaining handlers.
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event;
    }

    // ---- commands -----------------------------------------------------------

    public static void registerCommand(JavaPlugin plugin, String label, BiConsumer<CommandSender, String[]> executor) {
        commands.put(label.toLowerCase(Locale.ROOT), new Registered(plugin, executor));
    }

    public static void unregisterCommands(JavaPlugin plugin) {
        commands.values().removeIf(command -> command.plugin() == plugin);
    }

    /** Runs a typed line ({@code /label args...}) for the sender; false when no command has that label. */
    public static boolean dispatchCommand(CommandSender sender, String line) {
        String[] tokens = line.trim().replaceFirst("^/", "").split("\\s+");
        Registered command = commands.get(tokens[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command: " + tokens[0]);
            return false;
        }
        command.executor().accept(sender, Arrays.copyOfRange(tokens, 1, tokens.length));
        return true;
    }
}
