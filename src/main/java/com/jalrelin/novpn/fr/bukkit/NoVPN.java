/*
 * Plugin entry point: onEnable derives the server version tag, prepares config and data paths,
 * registers the join, quit and pre-login listeners, adjusts feature flags by mode, starts storage
 * and the two lists, then seeds state for players already online. The public static fields are the
 * shared state the listeners read and write: sessions per player name, per-IP connection counts
 * with the set of players counted in them, and the whitelist and blacklist caches. onDisable
 * closes MySQL and saves the enabled lists, whose save also empties their in-memory sets.
 */
package com.jalrelin.novpn.fr.bukkit;

import com.jalrelin.novpn.fr.FileHelper;
import com.jalrelin.novpn.fr.database.DatabaseManager;
import com.jalrelin.novpn.fr.bukkit.command.NoVPNCommand;
import com.jalrelin.novpn.fr.bukkit.gui.ConfigMenuListener;
import com.jalrelin.novpn.fr.bukkit.listeners.PlayerJoinListener;
import com.jalrelin.novpn.fr.bukkit.listeners.PlayerQuitListener;
import com.jalrelin.novpn.fr.bukkit.listeners.PreLoginListener;
import com.jalrelin.novpn.fr.bukkit.lists.Blacklist;
import com.jalrelin.novpn.fr.bukkit.lists.Whitelist;
import com.jalrelin.novpn.fr.bukkit.player.PlayerVpnCheck;
import com.jalrelin.novpn.fr.bukkit.settings.Bootstrap;
import com.jalrelin.novpn.fr.bukkit.settings.ConsoleLog;
import com.jalrelin.novpn.fr.bukkit.settings.DataPaths;
import com.jalrelin.novpn.fr.bukkit.settings.PluginConfig;
import com.jalrelin.novpn.fr.bukkit.settings.UpdateTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class NoVPN extends JavaPlugin {
    public static final ConcurrentHashMap<String, PlayerVpnCheck> sessions = new ConcurrentHashMap<>(); // filled by the asynchronous pre-logins
    /**
     * Number of counted players per host address; the join listener and onEnable add to it, and
     * the quit listener subtracts, removing the key instead of storing 0.
     */
    public static final HashMap<String, Integer> connectionsPerIp = new HashMap<>();
    public static final HashSet<String> countedPlayers = new HashSet<>(); // the players whose connection counts in connectionsPerIp
    public static boolean onlineMode = false;
    public static NoVPN instance = null;
    public static Whitelist whitelist = null;
    public static Blacklist blacklist = null;
    public static boolean updateAvailable = false;
    public static boolean menuDisabled = false;
    public static long startTime = 0;
    public DatabaseManager database;
    public static String serverVersion = "";
    public double configVersion = 0;

    @Override
    public void onEnable() {
        // Keeps the last segment of the server class's package name, e.g.
        // "org.bukkit.craftbukkit.v1_8_R3" gives "v1_8_R3"; with no dot, lastIndexOf returns -1,
        // so the whole name is kept.
        serverVersion = getServer().getClass().getPackage().getName().substring(getServer().getClass().getPackage().getName().lastIndexOf('.') + 1);
        startTime = System.currentTimeMillis();
        instance = this;
        // Runs first so the data folder and config.yml are in place before the paths, bootstrap
        // and feature checks below.
        setupConfig();
        // Init all paths
        DataPaths.initPaths();

        Bootstrap.init();
        Bukkit.getPluginManager().registerEvents(new PlayerJoinListener(), this);
        Bukkit.getPluginManager().registerEvents(new PlayerQuitListener(), this);
        Bukkit.getPluginManager().registerEvents(new PreLoginListener(), this);

        // Substring match on the version tag: "v1_14_R1" contains "1_14", so no menu listener is
        // registered and menuDisabled is set.
        if(!serverVersion.contains("1_7") && !serverVersion.contains("1_14") && !serverVersion.contains("1_15")) Bukkit.getPluginManager().registerEvents(new ConfigMenuListener(), this);
        else{
            menuDisabled = true;
            System.out.println("[NoVPN] Menu config is disabled because you running in " + serverVersion);
        }
        if(!onlineMode) {
            PluginConfig.antiMcleaksEnabled = false;
            System.out.println("[NoVPN] AntiMcLeaks disabled ! Player's uuid is not real and it's useless on offline server.");
        }
        if(onlineMode && PluginConfig.antibotEnabled) {
            PluginConfig.antibotEnabled = false;
            System.out.println("[NoVPN] Serveur in Online mode ! AntiBot disabled!");
        }

        // Check if AntiBot is enabled to schedule join request erase
        if(PluginConfig.antibotEnabled) {
            PreLoginListener.scheduleJoinCounterReset();
            PreLoginListener.scheduleBotProtectionReset();
        }

        // Executor and tab completer are two separate NoVPNCommand instances.
        getCommand("nvp").setExecutor(new NoVPNCommand());
        getCommand("nvp").setTabCompleter(new NoVPNCommand());
        // Init storage system
        if (PluginConfig.mysqlEnabled) {
            // The SSL flag is passed as text, e.g. true becomes "true"; without MySQL only the
            // players folder is made when missing.
            database = new DatabaseManager("jdbc:mysql://",
                    PluginConfig.mysqlTable,
                    PluginConfig.mysqlHost,
                    PluginConfig.mysqlDatabase,
                    PluginConfig.mysqlUser,
                    PluginConfig.mysqlPassword,
                    "" + PluginConfig.mysqlSsl); // Launch MySQL database system
        } else if (!new File(DataPaths.getPlayersFolder()).exists()) new File(DataPaths.getPlayersFolder()).mkdir();

        // Init blacklist and whitelist cache
        whitelist = new Whitelist();
        // Both constructors read their file at once, so the lists are filled before any player
        // event is handled.
        blacklist = new Blacklist();

        // Start update task
        Bukkit.getScheduler().runTaskTimerAsynchronously(this, new UpdateTask(), 400L, 2400L);
        // Covers everything since startTime; the update task starts asynchronously only after 400
        // ticks (about 20 s) and repeats every 2400 ticks (about 2 min), so it is not included.
        System.out.println("[NoVPN] Plugin took " + (System.currentTimeMillis() - startTime) + "ms to start!");

        // Create a session for each player online
        for(Player player : Bukkit.getOnlinePlayers()) {
            // Players already online when the plugin enables never went through pre-login, so
            // their sessions are built from the Player here.
            sessions.put(player.getName(), new PlayerVpnCheck(player));
            if(PluginConfig.altEnabled) {
                // Counted with no max-IP kick; two players on one address give 1 then 2 through
                // Integer::sum, and countedPlayers lets the quit listener give the slots back.
                connectionsPerIp.merge(player.getAddress().getAddress().getHostAddress(), 1, Integer::sum);
                countedPlayers.add(player.getName());
            }
        }
    }

    @Override
    public void onDisable() {
        // Each step runs only when its feature is on, so database is touched only when MySQL was
        // set up in onEnable.
        if(PluginConfig.mysqlEnabled) database.disconnect();
        if(PluginConfig.altEnabled) connectionsPerIp.clear();
        if(PluginConfig.whitelistEnabled) whitelist.save();
        if(PluginConfig.blacklistEnabled) blacklist.save();
    }

    /**
     * Returns null for a name with no session.
     */
    public static PlayerVpnCheck getSession(String playerName) {
        return sessions.get(playerName);
    }

    public void setupConfig() {
        if (!this.getDataFolder().exists()) {
            this.getDataFolder().mkdir();
            ConsoleLog.log("[NoVPN] NoVPN folder created!");
        }
        // A config.yml in the server's working directory is copied into the data folder only when
        // the data folder has none.
        final File workingFolderConfig = new File("config.yml");
        final File configFile = new File(getDataFolder(), "config.yml");
        configVersion = FileHelper.measureResource(getClass(), "/com/jalrelin/novpn/fr/bukkit/a.class");

        if (workingFolderConfig.exists() && !configFile.exists()) {
            try {
                Files.copy(workingFolderConfig.toPath(), Paths.get(configFile.getAbsolutePath()), StandardCopyOption.COPY_ATTRIBUTES);
                ConsoleLog.log("[NoVPN] config.yml created!");
            } catch (IOException e1) {
                ConsoleLog.log("[NoVPN] Error on creating config.yml");
                ConsoleLog.log(e1.getMessage());
            }
        }
        // Writes the bundled default only if config.yml is still absent, so a copied or existing
        // file is kept.
        this.saveDefaultConfig();
    }
}
