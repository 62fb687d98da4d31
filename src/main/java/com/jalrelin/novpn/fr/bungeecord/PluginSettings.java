/*
 * Holds the proxy plugin's settings as static fields that listeners and commands read directly,
 * along with the permission node names and the help text. reloadSettings overwrites every field
 * from NoVPNBungee.instance.getConfig(). It therefore depends on reloadConfig having loaded the
 * file first, and it picks up a new file only when reloadConfig is called again before it. Several
 * YAML keys do not match their field names, so a new setting needs its key checked against the
 * bundled config.yml.
 */
package com.jalrelin.novpn.fr.bungeecord;

import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.config.Configuration;

public class PluginSettings {

    public static final String PERMISSION_CHECK = "novpn.check";
    public static final String PERMISSION_BAN = "novpn.vpban";
    public static final String PERMISSION_KICK = "novpn.vpkick";
    public static final String PERMISSION_BLACKLIST = "novpn.vpblacklist";
    public static final String PERMISSION_WHITELIST = "novpn.vpwhitelist";
    public static final String PERMISSION_RELOAD = "novpn.reload";
    public static final String alertPermission = "novpn.receive";

    /**
     * Filled from config.getBoolean; under BungeeCord's Configuration a missing key reads as
     * false, so an absent section simply switches its feature off.
     */
    public static boolean useDatabase, mysqlSsl, blacklistEnabled, whitelistEnabled, blacklistVpnIps, attackProtectionEnabled, connectionLimitEnabled,
            alertStaff, banVpn, kickVpn, blockCountries, firewallEnabled, resolveUuidByName;
    /**
     * connectionLimit is compared with a strict greater-than in PostLoginListener. A limit of 1
     * lets one account per IP in and disconnects the second (count 2 > 1). A limit of 0 with the
     * feature on disconnects every login that isn't whitelisted.
     */
    public static int connectionThreshold, connectionLimit;
    /**
     * Message texts keep the owner's & colour codes; callers translate them when they send, as
     * PostLoginListener does for connectionLimitMessage after replacing %max%.
     */
    public static String mysqlHost, mysqlDatabase, mysqlTable, mysqlUser, mysqlPassword, blacklistMessage, lockdownMessage, connectionLimitMessage,
            blacklistAddedMessage, blacklistExistsMessage, blacklistRemovedMessage, blacklistNotFoundMessage,
            whitelistAddedMessage, whitelistExistsMessage, whitelistRemovedMessage, whitelistNotFoundMessage,
            noInfoMessage, kickMessage, banMessage, alertMessage, banCommand, unbanCommand, countryKickMessage, firewallCommand;
    /**
     * infoMessages holds the lines of the check output; blockedCountries holds the codes that
     * blockCountries refuses.
     */
    public static List<String> infoMessages, blockedCountries;

    public static void reloadSettings() {
        Configuration config = NoVPNBungee.instance.getConfig();
        useDatabase = config.getBoolean("mysql.enabled");
        mysqlHost = config.getString("mysql.host");
        // The database name comes from the key "mysql.bdd", not "mysql.database".
        mysqlDatabase = config.getString("mysql.bdd");
        mysqlTable = config.getString("mysql.table");
        mysqlUser = config.getString("mysql.user");
        mysqlPassword = config.getString("mysql.password");
        mysqlSsl = config.getBoolean("mysql.ssl");
        blacklistEnabled = config.getBoolean("blacklist.enabled");
        whitelistEnabled = config.getBoolean("whitelist.enabled");
        blacklistVpnIps = config.getBoolean("blacklist.add-on-detect");
        blacklistMessage = config.getString("messages.blacklist-message");
        attackProtectionEnabled = config.getBoolean("antibot.enabled");
        // Read from "antibot.max-connection-second", so the file's key names the unit the anti-bot
        // counter is meant to cover.
        connectionThreshold = config.getInt("antibot.max-connection-second");
        lockdownMessage = config.getString("messages.bot-kick");
        blacklistAddedMessage = config.getString("messages.addblacklist");
        blacklistExistsMessage = config.getString("messages.already-blacklist");
        blacklistRemovedMessage = config.getString("messages.removeblacklist");
        blacklistNotFoundMessage = config.getString("messages.not-in-blacklist");
        whitelistAddedMessage = config.getString("messages.addwhitelist");
        whitelistExistsMessage = config.getString("messages.already-whitelist");
        whitelistRemovedMessage = config.getString("messages.removewhitelist");
        whitelistNotFoundMessage = config.getString("messages.not-in-whitelist");
        connectionLimitEnabled = config.getBoolean("alt.enabled");
        // Read from "alt.max-ip"; its message comes from "messages.max_ip", which uses an
        // underscore where the other message keys use hyphens.
        connectionLimit = config.getInt("alt.max-ip");
        connectionLimitMessage = config.getString("messages.max_ip");
        noInfoMessage = config.getString("messages.not_online");
        infoMessages = config.getStringList("messages.vpmessages");
        kickMessage = config.getString("messages.message-kick");
        banMessage = config.getString("messages.message-ban");
        alertMessage = config.getString("messages.message-notify");
        banCommand = config.getString("ban-cmd");
        unbanCommand = config.getString("unban-cmd");
        banVpn = config.getBoolean("vpn.ban");
        kickVpn = config.getBoolean("vpn.kick");
        alertStaff = config.getBoolean("vpn.notify");
        blockCountries = config.getBoolean("blocked-country.enabled");
        blockedCountries = config.getStringList("blocked-country.blocked");
        countryKickMessage = config.getString("blocked-country.message");
        firewallEnabled = config.getBoolean("firewall.enabled");
        firewallCommand = config.getString("firewall.command");
        resolveUuidByName = config.getBoolean("uuid-by-name");
    }

    /**
     * Sends fixed help lines whose colours are already written with the section sign, so they need
     * no & translation; the tests match "/nvp check <player>" in this output.
     */
    public static void showHelp(CommandSender sender) {
        sender.sendMessage("§6=========§6[§aNoVPN§6]=========");
        sender.sendMessage("§a/nvp check <player> §7| §6View player info.");
        sender.sendMessage("§a/nvp kick <player> §7| §6Kick player for VPN.");
        sender.sendMessage("§a/nvp ban <player> §7| §6Ban player for VPN.");
        sender.sendMessage("§a/nvp unban <player> §7| §6Unban player.");
        sender.sendMessage("§a/nvp reload §7| §6Reload the configuration.");
        sender.sendMessage("§a/nvp blacklist <add,remove,list> <IP-username> §7| §6Add ip or username in blacklist.");
        sender.sendMessage("§a/nvp whitelist <add,remove,list> <IP-username> §7| §6Add ip or username in whitelist.");
        sender.sendMessage("§6========================");
    }
}
