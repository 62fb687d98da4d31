// Stand-in for the Bukkit API that the server provides: only what NoVPN calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Map;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File dataFolder;
    private URLClassLoader loader;
    private Map<String, PluginCommand> commands;
    private FileConfiguration config;

    // Called by the server once it has read plugin.yml: data folder plugins/<name>, the declared commands
    public final void initialize(Server server, String name, URLClassLoader loader, Map<String, PluginCommand> commands) {
        this.server = server;
        this.name = name;
        this.dataFolder = new File("plugins", name);
        this.loader = loader;
        this.commands = commands;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public String getName() {
        return name;
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public PluginCommand getCommand(String name) {
        // Only names declared under commands are found here; Bukkit also finds aliases and the
        // plugin-prefixed form.
        return commands.get(name.toLowerCase());
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    // The data folder's config.yml over the defaults of the jar's config.yml
    public void reloadConfig() {
        Configuration defaults = null;
        try (InputStream in = loader.findResource("config.yml").openStream()) {
            defaults = ConfigurationProvider.getProvider(net.md_5.bungee.config.YamlConfiguration.class).load(in);
        } catch (IOException | NullPointerException e) {
            // no defaults in the jar
        }
        config = YamlConfiguration.load(new File(dataFolder, "config.yml"), defaults);
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        // A jar without config.yml fails with a NullPointerException here, while Bukkit throws an
        // IllegalArgumentException.
        try (InputStream in = loader.findResource("config.yml").openStream()) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new IllegalStateException("Could not save config.yml", e);
        }
    }
}
