package com.zaldavik.dropGuard.toggle;

import com.zaldavik.nexus.api.data.DataStore;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Cache-first drop toggle. Reads hit a synchronous in-memory mirror and fall back to the
 * configured default when no state is cached for the player.
 */
public final class ToggleService {

    private final Map<UUID, Boolean> mirror = new ConcurrentHashMap<>();
    private final Map<UUID, Object> loading = new ConcurrentHashMap<>();
    private final DataStore<UUID, ToggleData> store;
    private final Logger logger;
    private final Consumer<String> debug;

    private volatile boolean defaultEnabled;

    public ToggleService(DataStore<UUID, ToggleData> store, boolean defaultEnabled, Logger logger,
                         Consumer<String> debug) {
        this.store = store;
        this.defaultEnabled = defaultEnabled;
        this.logger = logger;
        this.debug = debug;
    }

    /** Updates the default used for players without cached state. */
    public void reload(boolean defaultEnabled) {
        this.defaultEnabled = defaultEnabled;
    }

    /** Loads a player's stored state into the mirror, unless set or evicted meanwhile. */
    public void load(UUID uuid) {
        debug.accept("toggle load " + uuid);
        // A fresh token per call lets only the latest load for this player publish; an older load
        // finishing later finds a different token and is dropped.
        Object token = new Object();
        loading.put(uuid, token);
        // The mirror is written only while the token is still registered, and putIfAbsent keeps
        // any value set() stored during the load.
        store.find(uuid).whenComplete((found, error) -> {
            if (error != null) logger.log(Level.WARNING, "Failed to load drop toggle for " + uuid, error);
            else if (loading.remove(uuid, token))
                mirror.putIfAbsent(uuid, found.map(ToggleData::isEnabled).orElse(defaultEnabled));
        });
    }

    /** Drops a player's mirrored state from the cache. */
    public void evict(UUID uuid) {
        debug.accept("toggle evict " + uuid);
        // Removing the token stops an in-flight load from repopulating the mirror after eviction.
        loading.remove(uuid);
        mirror.remove(uuid);
    }

    /** Synchronous read; defaults when the player has no cached state yet. */
    public boolean isEnabled(UUID uuid) {
        return mirror.getOrDefault(uuid, defaultEnabled);
    }

    /** Flips a player's toggle state and returns the new value. */
    public boolean toggle(UUID uuid) {
        boolean next = !isEnabled(uuid);
        set(uuid, next);
        return next;
    }

    /** Sets a player's toggle state and persists it cache-first. */
    public void set(UUID uuid, boolean enabled) {
        debug.accept("toggle set " + uuid + " -> " + enabled);
        // The mirror changes before persisting, so reads see the new value at once even if the
        // save fails.
        mirror.put(uuid, enabled);
        // getOrCreate ensures a record exists for update; save failures are only logged.
        store.getOrCreate(uuid, ToggleData::new)
                .thenCompose(ignored -> store.update(uuid, data -> {
                    data.setEnabled(enabled);
                    return data;
                }))
                .exceptionally(error -> {
                    logger.log(Level.WARNING, "Failed to save drop toggle for " + uuid, error);
                    return null;
                });
    }
}
