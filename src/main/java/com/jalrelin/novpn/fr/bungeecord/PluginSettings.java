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

    public static boolean useDatabase, mysqlSsl, BLACKLIST_ENABLED, WHITELIST_ENABLED, blacklistVpnIps, ATTACK_PROTECTION_ENABLED, CONNECTION_LIMIT_ENABLED,
            alertStaff, banVpn, kickVpn, blockCountries, firewallEnabled, resolveUuidByName;
    public static int CONNECTION_THRESHOLD, CONNECTION_LIMIT;
    public static String mysqlHost, mysqlDatabase, mysqlTable, mysqlUser, mysqlPassword, BLACKLIST_MESSAGE, LOCKDOWN_MESSAGE, CONNECTION_LIMIT_MESSAGE,
            BLACKLIST_ADDED_MESSAGE, BLACKLIST_EXISTS_MESSAGE, BLACKLIST_REMOVED_MESSAGE, BLACKLIST_NOT_FOUND_MESSAGE,
            WHITELIST_ADDED_MESSAGE, WHITELIST_EXISTS_MESSAGE, WHITELIST_REMOVED_MESSAGE, WHITELIST_NOT_FOUND_MESSAGE,
            noInfoMessage, kickMessage, banMessage, alertMessage, banCommand, unbanCommand, countryKickMessage, firewallCommand;
    public static List<String> infoMessages, blockedCountries;

    public static void reloadSettings() {
        Configuration config = NoVPNBungee.plugin.getConfig();
        useDatabase = config.getBoolean("mysql.enabled");
        mysqlHost = config.getString("mysql.host");
        mysqlDatabase = config.getString("mysql.bdd");
        mysqlTable = config.getString("mysql.table");
        mysqlUser = config.getString("mysql.user");
        mysqlPassword = config.getString("mysql.password");
        mysqlSsl = config.getBoolean("mysql.ssl");
        BLACKLIST_ENABLED = config.getBoolean("blacklist.enabled");
        WHITELIST_ENABLED = config.getBoolean("whitelist.enabled");
        blacklistVpnIps = config.getBoolean("blacklist.add-on-detect");
        BLACKLIST_MESSAGE = config.getString("messages.blacklist-message");
        ATTACK_PROTECTION_ENABLED = config.getBoolean("antibot.enabled");
        CONNECTION_THRESHOLD = config.getInt("antibot.max-connection-second");
        LOCKDOWN_MESSAGE = config.getString("messages.bot-kick");
        BLACKLIST_ADDED_MESSAGE = config.getString("messages.addblacklist");
        BLACKLIST_EXISTS_MESSAGE = config.getString("messages.already-blacklist");
        BLACKLIST_REMOVED_MESSAGE = config.getString("messages.removeblacklist");
        BLACKLIST_NOT_FOUND_MESSAGE = config.getString("messages.not-in-blacklist");
        WHITELIST_ADDED_MESSAGE = config.getString("messages.addwhitelist");
        WHITELIST_EXISTS_MESSAGE = config.getString("messages.already-whitelist");
        WHITELIST_REMOVED_MESSAGE = config.getString("messages.removewhitelist");
        WHITELIST_NOT_FOUND_MESSAGE = config.getString("messages.not-in-whitelist");
        CONNECTION_LIMIT_ENABLED = config.getBoolean("alt.enabled");
        CONNECTION_LIMIT = config.getInt("alt.max-ip");
        CONNECTION_LIMIT_MESSAGE = config.getString("messages.max_ip");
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
