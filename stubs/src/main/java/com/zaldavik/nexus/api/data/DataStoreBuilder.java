// Stand-in for the nexus SDK's data-store builder (the maker's SDK is not served): caches and backends over served clients.
package com.zaldavik.nexus.api.data;

import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.sql.DataSource;

import org.bson.Document;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;

public final class DataStoreBuilder<K, V> {

    /** Where a cache or a backend keeps each value's JSON by key; {@code load} gives null when absent. */
    record Storage(Function<String, String> load, BiConsumer<String, String> save) {
    }

    private final String name;
    private final Class<V> type;
    private final Path folder;
    private KeyMapper<K> keys;
    private Storage cache;
    private Storage backend;
    private WritePolicy policy = WritePolicy.writeThrough();

    public DataStoreBuilder(String name, Class<V> type, Path folder) {
        this.name = name;
        this.type = type;
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T> DataStoreBuilder<T, V> key(KeyMapper<T> mapper) {
        DataStoreBuilder<T, V> self = (DataStoreBuilder<T, V>) this;
        self.keys = mapper;
        return self;
    }

    // ---- caches -------------------------------------------------------------

    public DataStoreBuilder<K, V> memoryCache() {
        Map<String, String> map = new ConcurrentHashMap<>();
        cache = new Storage(map::get, map::put);
        return this;
    }

    /** Keeps {@code <store>:<key>} in the configured database. */
    public DataStoreBuilder<K, V> redisCache(RedisSettings settings) {
        JedisPool pool = new JedisPool(new JedisPoolConfig(), settings.host(), settings.port(),
                Protocol.DEFAULT_TIMEOUT, settings.password(), settings.database());
        cache = new Storage(key -> redis(pool, jedis -> jedis.get(name + ":" + key)),
                (key, json) -> redis(pool, jedis -> jedis.set(name + ":" + key, json)));
        return this;
    }

    // ---- backends -----------------------------------------------------------

    /** One {@code <key>.json} file per key in the store's folder. */
    public DataStoreBuilder<K, V> fileBackend() {
        backend = new Storage(key -> read(folder.resolve(key + ".json")), (key, json) -> write(folder.resolve(key + ".json"), json));
        return this;
    }

    /** A table named after the store, created when missing. */
    public DataStoreBuilder<K, V> sqlBackend(SqlSettings settings) {
        HikariConfig config = new HikariConfig();
        config.setJdbcUrl(settings.jdbcUrl());
        config.setUsername(settings.username());
        config.setPassword(settings.password());
        config.setMaximumPoolSize(settings.poolSize());
        DataSource source = new HikariDataSource(config);
        sql(source, "CREATE TABLE IF NOT EXISTS " + name + " (id VARCHAR(64) PRIMARY KEY, json TEXT NOT NULL)");
        backend = new Storage(key -> sql(source, "SELECT json FROM " + name + " WHERE id = ?", key),
                (key, json) -> sql(source, "INSERT INTO " + name + " (id, json) VALUES (?, ?)"
                        + " ON DUPLICATE KEY UPDATE json = VALUES(json)", key, json));
        return this;
    }

    /** A collection named after the store, one document per key. */
    public DataStoreBuilder<K, V> mongoBackend(MongoSettings settings) {
        MongoCollection<Document> collection = MongoClients.create(settings.connectionString())
                .getDatabase(settings.database()).getCollection(name);
        backend = new Storage(key -> {
            Document document = collection.find(Filters.eq("_id", key)).first();
            if (document == null) return null;
            document.remove("_id");
            return document.toJson();
        }, (key, json) -> collection.replaceOne(Filters.eq("_id", key), Document.parse(json).append("_id", key),
                new ReplaceOptions().upsert(true)));
        return this;
    }

    public DataStoreBuilder<K, V> writePolicy(WritePolicy policy) {
        this.policy = policy;
        return this;
    }

    public DataStore<K, V> build() {
        return new DataStore<>(type, keys, cache, backend, policy.writeBehindInterval());
    }

    // ---- helpers ------------------------------------------------------------

    private static String redis(JedisPool pool, Function<Jedis, String> call) {
        try (Jedis jedis = pool.getResource()) {
            return call.apply(jedis);
        }
    }

    private static String read(Path file) {
        try {
            return Files.exists(file) ? Files.readString(file) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void write(Path file, String json) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs one statement; a query gives its first row's first column, or null. */
    private static String sql(DataSource source, String statement, String... parameters) {
        try (Connection connection = source.getConnection();
             PreparedStatement prepared = connection.prepareStatement(statement)) {
            for (int i = 0; i < parameters.length; i++) prepared.setString(i + 1, parameters[i]);
            if (!prepared.execute()) return null;
            try (ResultSet result = prepared.getResultSet()) {
                return result.next() ? result.getString(1) : null;
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
