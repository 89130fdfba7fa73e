/*
 * Builds the /dropguard command tree with toggle, status and reload subcommands. Each handler
 * unwraps the Bukkit sender, checks permissions and replies through the nexus messages facade
 * using a lang key. Lang and format are passed as suppliers and read at every send, so a plugin
 * reload takes effect without rebuilding the tree. Naming a player switches toggle and status to
 * an admin path, which needs dropguard.admin and an exact online name. Without a named player, the
 * sender must be a Player holding dropguard.toggle.
 */
package com.zaldavik.dropGuard.command;

import com.zaldavik.dropGuard.toggle.ToggleService;
import com.zaldavik.nexus.api.command.Command;
import com.zaldavik.nexus.api.command.CommandContext;
import com.zaldavik.nexus.api.lang.Lang;
import com.zaldavik.nexus.api.lang.Placeholder;
import com.zaldavik.nexus.api.text.TextFormat;
import com.zaldavik.nexus.bukkit.BukkitNexus;
import com.zaldavik.nexus.bukkit.command.BukkitSender;

import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The {@code /dropguard} command — declared with the nexus command tree.
 * Every user-facing string is a lang key routed through the SDK messages
 * facade.
 *
 * <ul>
 *   <li>{@code /dropguard toggle [player]} — toggle your drop protection
 *       ({@code dropguard.toggle}), or another player's
 *       ({@code dropguard.admin}).</li>
 *   <li>{@code /dropguard status [player]} — show enabled/disabled.</li>
 *   <li>{@code /dropguard reload} — reload config + lang bundles
 *       ({@code dropguard.admin}).</li>
 * </ul>
 */
public final class DropGuardCommand {

    /**
     * One shared argument instance serves the optional player argument of both toggle and status.
     */
    private static final PlayerNameArgument PLAYER_NAME = new PlayerNameArgument();

    private DropGuardCommand() {
    }

    /** Builds the {@code /dropguard} tree. {@code onReload} runs the plugin reload. */
    public static Command build(BukkitNexus nexus, Supplier<Lang> lang, Supplier<TextFormat> format,
                                ToggleService toggles, Runnable onReload) {
        Command toggle = Command.named("toggle")
                .optionalArgument("player", PLAYER_NAME)
                .executes(ctx -> handleToggle(nexus, lang, format, toggles, ctx))
                .build();
        Command status = Command.named("status")
                .optionalArgument("player", PLAYER_NAME)
                .executes(ctx -> handleStatus(nexus, lang, format, toggles, ctx))
                .build();
        Command reload = Command.named("reload")
                .executes(ctx -> handleReload(nexus, lang, format, onReload, ctx))
                .build();

        // Running the root with no subcommand only sends the help key.
        return Command.named("dropguard")
                .subcommand(toggle)
                .subcommand(status)
                .subcommand(reload)
                .executes(ctx -> send(nexus, lang, format, bukkit(ctx), "help"))
                .build();
    }

    // ---- handlers -----------------------------------------------------------

    private static void handleToggle(BukkitNexus nexus, Supplier<Lang> lang, Supplier<TextFormat> format,
                                     ToggleService toggles, CommandContext ctx) {
        CommandSender sender = bukkit(ctx);
        // Naming a player requires only dropguard.admin, not dropguard.toggle, and there is no
        // Player check here, so the console can use this path.
        if (ctx.has("player")) {
            if (!sender.hasPermission("dropguard.admin")) {
                send(nexus, lang, format, sender, "no-permission");
                return;
            }
            Player target = resolve(nexus, lang, format, sender, ctx.getString("player"));
            // resolve has already sent unknown-player, so the handler just stops.
            if (target == null) return;
            // toggle returns the new state, which picks the key; for example, true sends
            // toggle-other-enabled with the target's name filling the player placeholder.
            boolean now = toggles.toggle(target.getUniqueId());
            nexus.messages().send(sender, lang.get(), format.get(),
                    now ? "toggle-other-enabled" : "toggle-other-disabled",
                    Placeholder.of("player", target.getName()));
            return;
        }
        // With no player argument, a non-player sender such as the console falls through to
        // player-only.
        if (sender instanceof Player self) {
            if (!self.hasPermission("dropguard.toggle")) {
                send(nexus, lang, format, sender, "no-permission");
                return;
            }
            boolean now = toggles.toggle(self.getUniqueId());
            send(nexus, lang, format, sender, now ? "toggle-enabled" : "toggle-disabled");
            return;
        }
        send(nexus, lang, format, sender, "player-only");
    }

    private static void handleStatus(BukkitNexus nexus, Supplier<Lang> lang, Supplier<TextFormat> format,
                                     ToggleService toggles, CommandContext ctx) {
        CommandSender sender = bukkit(ctx);
        if (ctx.has("player")) {
            if (!sender.hasPermission("dropguard.admin")) {
                send(nexus, lang, format, sender, "no-permission");
                return;
            }
            Player target = resolve(nexus, lang, format, sender, ctx.getString("player"));
            if (target == null) return;
            // isEnabled only reads the stored state, so status never changes a player's
            // protection.
            boolean enabled = toggles.isEnabled(target.getUniqueId());
            nexus.messages().send(sender, lang.get(), format.get(),
                    enabled ? "status-other-enabled" : "status-other-disabled",
                    Placeholder.of("player", target.getName()));
            return;
        }
        if (sender instanceof Player self) {
            if (!self.hasPermission("dropguard.toggle")) {
                send(nexus, lang, format, sender, "no-permission");
                return;
            }
            boolean enabled = toggles.isEnabled(self.getUniqueId());
            send(nexus, lang, format, sender, enabled ? "status-self-enabled" : "status-self-disabled");
        } else {
            send(nexus, lang, format, sender, "player-only");
        }
    }

    private static void handleReload(BukkitNexus nexus, Supplier<Lang> lang, Supplier<TextFormat> format,
                                     Runnable onReload, CommandContext ctx) {
        CommandSender sender = bukkit(ctx);
        if (!sender.hasPermission("dropguard.admin")) {
            send(nexus, lang, format, sender, "no-permission");
            return;
        }
        // The reload runs before the reply, so lang.get() inside send returns the freshly loaded
        // bundle and the reloaded message uses the new texts.
        onReload.run();
        send(nexus, lang, format, sender, "reloaded");
    }

    // ---- helpers ------------------------------------------------------------

    private static void send(BukkitNexus nexus, Supplier<Lang> lang, Supplier<TextFormat> format,
                               CommandSender sender, String key) {
        // Sends a key with no placeholders; replies that need a player name call messages().send
        // directly with a Placeholder.
        nexus.messages().send(sender, lang.get(), format.get(), key);
    }

    private static Player resolve(BukkitNexus nexus, Supplier<Lang> lang, Supplier<TextFormat> format,
                                   CommandSender sender, String name) {
        // getPlayerExact matches only an online player's full name, and a partial name yields
        // null.
        Player target = Bukkit.getPlayerExact(name);
        if (target == null) send(nexus, lang, format, sender, "unknown-player");
        return target;
    }

    private static CommandSender bukkit(CommandContext ctx) {
        // Every sender is cast to BukkitSender to reach the Bukkit CommandSender, and any other
        // sender implementation would throw ClassCastException.
        return ((BukkitSender) ctx.sender()).bukkit();
    }
}
