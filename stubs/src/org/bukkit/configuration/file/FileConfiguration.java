// Stand-in for the Bukkit API that the server provides: only what NoVPN calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;

// Dotted paths ("vpn.kick"), read and written through BungeeCord's YAML configuration
public abstract class FileConfiguration {
    protected Configuration values;

    protected FileConfiguration(Configuration values) {
        this.values = values;
    }

    public String getString(String path) {
        Object value = values.get(path);
        return value == null ? null : String.valueOf(value);
    }

    public int getInt(String path) {
        return values.getInt(path);
    }

    public boolean getBoolean(String path) {
        return values.getBoolean(path);
    }

    public List<String> getStringList(String path) {
        return values.getStringList(path);
    }

    public void set(String path, Object value) {
        values.set(path, value);
    }

    /**
     * Missing parent folders are not created here, unlike Bukkit.
     */
    public void save(File file) throws IOException {
        ConfigurationProvider.getProvider(net.md_5.bungee.config.YamlConfiguration.class).save(values, file);
    }

    public void save(String file) throws IOException {
        save(new File(file));
    }
}
