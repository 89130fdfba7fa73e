// Stand-in for the nexus SDK's data store (the maker's SDK is not served): JSON values, cache first, then the backend.
package com.zaldavik.nexus.api.data;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/** Futures complete before they are returned; write-behind saves on a timer and when the JVM exits. */
public final class DataStore<K, V> {

    private static final Gson GSON = new Gson();

    private final Class<V> type;
    private final KeyMapper<K> keys;
    private final DataStoreBuilder.Storage cache;
    private final DataStoreBuilder.Storage backend;
    private final Set<String> dirty = ConcurrentHashMap.newKeySet();
    private final boolean writeBehind;

    DataStore(Class<V> type, KeyMapper<K> keys, DataStoreBuilder.Storage cache, DataStoreBuilder.Storage backend,
              Duration writeBehindInterval) {
        this.type = type;
        this.keys = keys;
        this.cache = cache;
        this.backend = backend;
        this.writeBehind = writeBehindInterval != null;
        if (writeBehind) {
            long millis = writeBehindInterval.toMillis();
            new Timer("nexus-write-behind", true).schedule(new TimerTask() {
                @Override
                public void run() {
                    flush();
                }
            }, millis, millis);
            Runtime.getRuntime().addShutdownHook(new Thread(this::flush));
        }
    }

    public CompletableFuture<Optional<V>> find(K key) {
        return CompletableFuture.supplyAsync(() -> Optional.ofNullable(read(keys.toKey(key))), Runnable::run);
    }

    public CompletableFuture<V> getOrCreate(K key, Supplier<V> factory) {
        return CompletableFuture.supplyAsync(() -> {
            String id = keys.toKey(key);
            V value = read(id);
            if (value == null) write(id, value = factory.get());
            return value;
        }, Runnable::run);
    }

    /** Saves the changed value; a key with no value stays absent. */
    public CompletableFuture<Void> update(K key, UnaryOperator<V> change) {
        return CompletableFuture.runAsync(() -> {
            String id = keys.toKey(key);
            V value = read(id);
            if (value != null) write(id, change.apply(value));
        }, Runnable::run);
    }

    private V read(String id) {
        String json = cache.load().apply(id);
        if (json == null && (json = backend.load().apply(id)) != null) cache.save().accept(id, json);
        return json == null ? null : GSON.fromJson(json, type);
    }

    private void write(String id, V value) {
        String json = GSON.toJson(value);
        cache.save().accept(id, json);
        if (writeBehind) dirty.add(id);
        else backend.save().accept(id, json);
    }

    private void flush() {
        for (String id : dirty) {
            dirty.remove(id);
            backend.save().accept(id, cache.load().apply(id));
        }
    }
}
