// Stand-in for the Bukkit API that the server provides: only what NoVPN calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;

public class YamlConfiguration extends FileConfiguration {

    public YamlConfiguration(Configuration values) {
        super(values);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        return load(file, null);
    }

    public static YamlConfiguration load(File file, Configuration defaults) {
        try {
            return new YamlConfiguration(ConfigurationProvider.getProvider(net.md_5.bungee.config.YamlConfiguration.class).load(file, defaults));
        } catch (IOException e) {
            // An unreadable file silently gives just the defaults here; Bukkit logs such errors,
            // except for a missing file.
            return new YamlConfiguration(new Configuration(defaults));
        }
    }
}
