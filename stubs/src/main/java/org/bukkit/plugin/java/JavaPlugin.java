// Stand-in for the Bukkit server API: the base class of a plug-in's main class, set up by the PluginManager.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private File file;
    private ClassLoader loader;
    private Map<String, PluginCommand> commands;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    public final void init(Server server, PluginDescriptionFile description, File dataFolder, File file,
            ClassLoader loader, Map<String, PluginCommand> commands) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.file = file;
        this.loader = loader;
        this.commands = commands;
        // Bukkit's PluginLogger puts the plug-in's name in front of each message; this logger adds
        // nothing and only passes records up to the server logger.
        logger = new Logger(description.getName(), null) {
        };
        logger.setParent(server.getLogger());
    }

    public final void enable() {
        enabled = true;
        onEnable();
    }

    public void onEnable() {
    }

    public PluginCommand getCommand(String name) {
        // Bukkit lowercases the name before looking it up; this lookup is case-sensitive.
        return commands.get(name);
    }

    /** The data folder's config.yml, with the jar's config.yml as defaults; read once. */
    public FileConfiguration getConfig() {
        if (config == null) {
            YamlConfiguration loaded = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
            try (InputStream in = loader.getResourceAsStream("config.yml")) {
                if (in != null) {
                    loaded.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8)));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            config = loaded;
        }
        return config;
    }

    /** Copies the jar's config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        File target = new File(dataFolder, "config.yml");
        if (target.exists()) {
            return;
        }
        // Where the jar has no config.yml, Bukkit throws IllegalArgumentException; here Files.copy
        // is given null.
        try (InputStream in = loader.getResourceAsStream("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, target.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Server getServer() {
        return server;
    }

    public File getFile() {
        return file;
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }
}
