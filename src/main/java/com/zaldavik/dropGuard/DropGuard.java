/*
 * Plugin entry point that builds a nexus-backed configuration, a per-player toggle store keyed by
 * UUID, and the protection, confirmation and feedback modules, then registers the listeners and
 * the /dropguard command that share those same instances. Config has to be loaded first, because
 * every module is built from its values. reload re-reads config and calls reload on the existing
 * module objects instead of replacing them, so listeners holding those references see the new
 * settings.
 */
package com.zaldavik.dropGuard;

import com.zaldavik.dropGuard.command.DropGuardCommand;
import com.zaldavik.dropGuard.config.MainConfiguration;
import com.zaldavik.dropGuard.confirmation.ConfirmationManager;
import com.zaldavik.dropGuard.feedback.FeedbackService;
import com.zaldavik.dropGuard.listener.DropListener;
import com.zaldavik.dropGuard.listener.ToggleDataListener;
import com.zaldavik.dropGuard.protection.ProtectionEngine;
import com.zaldavik.dropGuard.toggle.ToggleData;
import com.zaldavik.dropGuard.toggle.ToggleService;
import com.zaldavik.nexus.api.data.DataStore;
import com.zaldavik.nexus.api.data.DataStoreBuilder;
import com.zaldavik.nexus.api.data.KeyMapper;
import com.zaldavik.nexus.api.lang.Lang;
import com.zaldavik.nexus.bukkit.BukkitNexus;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * DropGuard — a drop-protection plugin built on the nexus SDK.
 *
 * <p>Wires the SDK (data / messages / lang / listeners / commands) to the
 * protection, confirmation, feedback and toggle modules.
 */
public final class DropGuard extends JavaPlugin {

    private BukkitNexus nexus;
    private MainConfiguration config;
    private Lang lang;
    private ProtectionEngine engine;
    private ConfirmationManager manager;
    private FeedbackService feedback;
    private ToggleService toggles;

    @Override
    public void onEnable() {
        this.nexus = BukkitNexus.get();
        this.config = new MainConfiguration(this, nexus, this::debug);
        // load is what assigns MainConfiguration's internal config, so it must run before loadLang
        // or any getter below.
        config.load();
        this.lang = config.loadLang();
        debug("Loading DropGuard (default locale=" + config.getDefaultLanguage() + ")");

        // --- data: per-player toggle store, cache and backend from config ----
        DataStoreBuilder<UUID, ToggleData> builder =
                nexus.data().store("dropguard_toggles", ToggleData.class).key(KeyMapper.uuid());
        // Cache, backend and write policy all go onto the builder before build(); the built store
        // is then owned by ToggleService.
        config.applyStorage(builder);
        builder.writePolicy(config.getWritePolicy());
        DataStore<UUID, ToggleData> store = builder.build();
        this.toggles = new ToggleService(store, config.isDefaultEnabled(), getLogger(), this::debug);

        this.engine = new ProtectionEngine(config.buildProtectionRules());
        this.manager = new ConfirmationManager(config.getTimeoutSeconds(), config.isRequireEmptySlot());
        this.feedback = new FeedbackService(nexus.messages(), config.buildFeedbackSettings(), lang);

        // Pre-load any players already online.
        Bukkit.getOnlinePlayers().forEach(p -> toggles.load(p.getUniqueId()));

        nexus.listeners().register(this, new ToggleDataListener(toggles));
        nexus.listeners().register(this, new DropListener(engine, manager, feedback, toggles));

        // The lang supplier reads the field on every call, and config::getFormat reads the current
        // config, so commands pick up a reload without being re-registered.
        nexus.commands().register(this, DropGuardCommand.build(
                nexus, () -> lang, config::getFormat, toggles, this::reload));

        debug("Registered listeners and command");
    }

    @Override
    public void onDisable() {
        debug("Disabling DropGuard");
        // nexus is null if onEnable never reached its first assignment, and this guard avoids a
        // NullPointerException during shutdown.
        if (nexus != null) {
            nexus.commands().unregister(this);
            nexus.listeners().unregister(this);
        }
    }

    /** Reloads config and lang bundles, and passes the new settings to each module. */
    public void reload() {
        getLogger().info("Reloading DropGuard...");
        config.reload();
        // Reassigning the field is what the command's lang supplier observes; feedback gets the
        // new bundle passed in explicitly.
        this.lang = config.loadLang();
        this.engine.reload(config.buildProtectionRules());
        this.manager.reload(config.getTimeoutSeconds(), config.isRequireEmptySlot());
        this.feedback.reload(config.buildFeedbackSettings(), lang);
        this.toggles.reload(config.isDefaultEnabled());
        debug("Reload complete");
    }

    /** Emits a debug line when {@code debug: true} in config.yml. */
    public void debug(String message) {
        // The null check covers debug calls made before the config field is assigned during
        // enable.
        if (config != null && config.isDebug())
            getLogger().info("[debug] " + message);
    }
}
