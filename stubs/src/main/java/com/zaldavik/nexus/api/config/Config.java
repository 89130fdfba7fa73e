// Stand-in for the nexus SDK's YAML config (the maker's SDK is not served), read with snakeyaml.
package com.zaldavik.nexus.api.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

/** Dotted paths into a YAML file; a value missing from the file comes from the defaults. */
public final class Config {

    private final Path file;
    private final Map<?, ?> defaults;
    private Map<?, ?> values;

    public Config(Path file, InputStream defaultSource) {
        this.file = file;
        try {
            byte[] bytes = defaultSource == null ? null : defaultSource.readAllBytes();
            this.defaults = bytes == null ? Map.of() : parse(new String(bytes, StandardCharsets.UTF_8));
            if (bytes != null && Files.notExists(file)) {
                Files.createDirectories(file.getParent());
                Files.write(file, bytes);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        reload();
    }

    /** Re-reads the file. */
    public void reload() {
        try {
            values = Files.exists(file) ? parse(Files.readString(file)) : Map.of();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Every leaf key, dotted, of the defaults and the file. */
    public Set<String> keys() {
        Set<String> keys = new LinkedHashSet<>();
        leaves("", defaults, keys);
        leaves("", values, keys);
        return keys;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : String.valueOf(value);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number number ? number.longValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean flag && flag;
    }

    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }

    private Object get(String path) {
        Object value = find(values, path);
        return value != null ? value : find(defaults, path);
    }

    private static Object find(Map<?, ?> map, String path) {
        Object node = map;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> section)) return null;
            node = section.get(part);
        }
        return node;
    }

    private static Map<?, ?> parse(String yaml) {
        return new Yaml().load(yaml) instanceof Map<?, ?> map ? map : Map.of();
    }

    private static void leaves(String prefix, Map<?, ?> map, Set<String> out) {
        map.forEach((key, value) -> {
            if (value instanceof Map<?, ?> section) leaves(prefix + key + ".", section, out);
            else out.add(prefix + key);
        });
    }
}
