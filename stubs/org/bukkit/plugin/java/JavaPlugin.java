// Stand-in for the Paper API.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.*;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements CommandExecutor {
    private File dataFolder;
    private PluginDescriptionFile description;
    private FileConfiguration config;

    // What the server gives a loaded plugin before enabling it.
    public void init(File dataFolder, PluginDescriptionFile description) { this.dataFolder = dataFolder; this.description = description; }
    public void onEnable() {}
    public void onDisable() {}
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    public File getDataFolder() { return dataFolder; }
    public PluginDescriptionFile getDescription() { return description; }
    /**
     * Bukkit gives a PluginLogger that prefixes the plugin name.
     */
    public Logger getLogger() { return Logger.getLogger(description.getName()); }
    /**
     * Bukkit returns a PluginCommand, and only for this plugin's commands; this stub reads the
     * static Bukkit.commands field.
     */
    public Command getCommand(String name) { return Bukkit.commands.get(name); }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        dataFolder.mkdirs();
        try (InputStream defaults = getClass().getResourceAsStream("/config.yml")) {
            if (!file.exists()) Files.copy(defaults, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // The data folder's config.yml over the jar's.
    public FileConfiguration getConfig() {
        File file = new File(dataFolder, "config.yml");
        if (config == null) try (InputStream data = file.exists() ? new FileInputStream(file) : null; InputStream defaults = getClass().getResourceAsStream("/config.yml")) {
            config = new FileConfiguration(data, defaults);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return config;
    }
}
