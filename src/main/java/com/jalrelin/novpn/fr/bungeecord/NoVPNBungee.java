/*
 * Boots the proxy side of the plugin and holds the state its listeners share. onEnable loads
 * config.yml, copying the default bundled in the jar on first run, then copies its values into
 * PluginSettings. It then opens MySQL if enabled, builds the whitelist and blacklist, registers
 * three listeners and the command, and starts its timers. The static maps and sets below carry
 * per-name LoginHandlers, per-IP connection counts and the players counted in them from one login
 * event to the next. onDisable saves both lists and closes the database.
 */
package com.jalrelin.novpn.fr.bungeecord;

import com.jalrelin.novpn.fr.bungeecord.command.NoVpnCommand;
import com.jalrelin.novpn.fr.bungeecord.listener.PlayerDisconnectListener;
import com.jalrelin.novpn.fr.bungeecord.listener.PostLoginListener;
import com.jalrelin.novpn.fr.bungeecord.listener.PreLoginListener;
import com.jalrelin.novpn.fr.bungeecord.lists.Blacklist;
import com.jalrelin.novpn.fr.bungeecord.lists.Whitelist;
import com.jalrelin.novpn.fr.bungeecord.login.LoginHandler;
import com.jalrelin.novpn.fr.bungeecord.util.FlagResetTask;
import com.jalrelin.novpn.fr.database.DatabaseManager;
import com.jalrelin.novpn.fr.update.UpdateChecker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class NoVPNBungee extends Plugin {
    public static NoVPNBungee instance;
    public static DatabaseManager database;
    public static Whitelist whitelist;
    public static Blacklist blacklist;
    /**
     * Keyed by player name; PostLoginListener looks the handler up under the same name once the
     * login completes.
     */
    public static final ConcurrentHashMap<String, LoginHandler> loginHandlers = new ConcurrentHashMap<>(); // filled by the pre-logins, on several threads
    /**
     * IP string to the number of counted connections from it; a plain HashMap, so
     * PostLoginListener only touches it while holding its own lock.
     */
    public static final HashMap<String, Integer> ipConnectionCounts = new HashMap<>();
    public static final HashSet<String> countedPlayers = new HashSet<>(); // the players whose connection counts in ipConnectionCounts
    public static final HashSet<String> cachedIps = new HashSet<>();
    public static boolean needsRecheck = false, keyInvalid = false;
    private Configuration config;

    @Override
    public void onEnable() {
        // Set before anything else because PluginSettings.reloadSettings reads the config through
        // NoVPNBungee.instance.
        instance = this;
        // Must come before reloadSettings, which copies fields out of the Configuration this
        // loads.
        reloadConfig();
        PluginSettings.reloadSettings();
        new File(getDataFolder(), "players").mkdirs();
        if (PluginSettings.useDatabase) {
            // The SSL flag is handed over as the text "true" or "false" by concatenating the
            // boolean onto an empty string.
            database = new DatabaseManager("jdbc:mysql://",
                    PluginSettings.mysqlTable,
                    PluginSettings.mysqlHost,
                    PluginSettings.mysqlDatabase,
                    PluginSettings.mysqlUser,
                    PluginSettings.mysqlPassword,
                    "" + PluginSettings.mysqlSsl);
        }
        whitelist = new Whitelist();
        blacklist = new Blacklist();

        getProxy().getPluginManager().registerListener(this, new PreLoginListener());
        getProxy().getPluginManager().registerListener(this, new PostLoginListener());
        getProxy().getPluginManager().registerListener(this, new PlayerDisconnectListener());
        getProxy().getPluginManager().registerCommand(this, new NoVpnCommand());

        // Both reset timers exist only when anti-bot protection is on at startup; turning it on
        // later through a reload starts neither.
        if (PluginSettings.attackProtectionEnabled) {
            PreLoginListener.scheduleCounterReset();
            PreLoginListener.scheduleLockdownReset();
        }
        // Re-checks the licence after the API answered "invalid"
        new Timer(true).schedule(new FlagResetTask(), 120000L, 120000L);

        String updateMessage = UpdateChecker.getUpdateMessage();
        // An empty message means there is nothing to announce, so nothing is printed.
        if (!updateMessage.isEmpty()) System.out.println(updateMessage);
    }

    @Override
    public void onDisable() {
        whitelist.save();
        blacklist.save();
        // Guarded by the same flag that decided whether onEnable created the database.
        if (PluginSettings.useDatabase) database.disconnect();
    }

    public void reloadConfig() {
        File file = new File(getDataFolder(), "config.yml");
        try {
            // First run only: the bundled default is copied out so the owner has a file to edit;
            // an existing file is never overwritten.
            if (!file.exists()) {
                getDataFolder().mkdirs();
                try (InputStream in = getResourceAsStream("config.yml")) {
                    Files.copy(in, file.toPath());
                }
            }
            config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
        } catch (IOException e) {
            // On a read error the message and stack trace are printed and config keeps whatever it
            // held before.
            System.out.println("[NoVPN] Error on loading config.yml");
            e.printStackTrace();
        }
    }

    public Configuration getConfig() {
        return config;
    }
}
