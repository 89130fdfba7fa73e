// Stand-in for Bukkit's JavaPlugin: a name, a data folder, a logger and the jar's resources.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

public abstract class JavaPlugin {

    private File dataFolder;
    private Logger logger;

    /** Called by the server before {@link #onEnable()}. */
    public final void init(String name, File dataFolder) {
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(name);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public final Logger getLogger() {
        return logger;
    }

    public final InputStream getResource(String path) {
        return getClass().getClassLoader().getResourceAsStream(path);
    }

    /** Copies the jar's resource into the data folder, unless it is there and {@code replace} is false. */
    public final void saveResource(String path, boolean replace) {
        Path target = dataFolder.toPath().resolve(path);
        if (!replace && Files.exists(target)) return;
        try (InputStream in = getResource(path)) {
            Files.createDirectories(target.getParent());
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
