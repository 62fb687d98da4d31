/*
 * Copies the plugin configuration into public static fields that other classes read directly, such
 * as the login check's flags, messages and country list. loadConfig fills them from NoVPN's
 * configuration, passing strings through getColoredString to translate & color codes and reading
 * booleans through getFlag. It must run before any reader, and the fields change only when it runs
 * again. Permission names are fixed strings rather than configuration values. sendHelp prints the
 * command help to any sender.
 */
package com.jalrelin.novpn.fr.bukkit.settings;

import com.jalrelin.novpn.fr.bukkit.NoVPN;

import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.CommandSender;

public class PluginConfig {

	/**
	 * Boolean configuration flags
	 */
	public static boolean vpnNotify, vpnKick, vpnBan, blacklistEnabled, whitelistEnabled, antibotEnabled, mysqlEnabled, antiMcleaksEnabled, vpnCache, altEnabled, blockedCountryEnabled, debug, blacklistAddOnDetect, antiMcleaksKick,
			antiMcleaksBan, firewallEnabled, mysqlSsl;

	/**
	 * String messages, permissions and settings
	 */

	public static String
			banCommand,
			blockedCountryMessage, receivePermission, checkPermission, vpBanPermission, vpKickPermission, vpBlacklistPermission, vpWhitelistPermission, notOnlineMessage, blacklistMessage, addBlacklistMessage, removeBlacklistMessage,
			addWhitelistMessage, removeWhitelistMessage, alreadyWhitelistMessage, alreadyBlacklistMessage, reloadPermission, kickMessage, notifyMessage, mcleaksBanMessage, banMessage, maxIpMessage;

	public static final String messagesSection = "messages";
	public static String permissionSection = "permission";
	public static String mcleaksCheckMessage, botKickMessage, mysqlHost, mysqlDatabase, mysqlTable, mysqlUser, mysqlPassword, notInBlacklistMessage, notInWhitelistMessage, mcleaksKickMessage, configPermission, leakCheckPermission, firewallCommand;

	/**
	 * Integers configuration
	 */

	public static int maxIp, antibotMaxConnectionSecond;

	/**
	 * Lists configuration
	 */

	public static List<String> blockedCountries;
	public static List<String> vpMessages;

	/**
	 * Flags and numbers come straight from getBoolean and getInt, with no fallback value given
	 * here.
	 */
	public static void loadConfig() {

		maxIp = NoVPN.instance.getConfig().getInt("alt.max-ip");
		antibotMaxConnectionSecond = NoVPN.instance.getConfig().getInt("antibot.max-connection-second");
		kickMessage = getColoredString("messages.message-kick");
		notifyMessage = getColoredString("messages.message-notify");
		banMessage = getColoredString("messages.message-ban");
		mcleaksKickMessage = getColoredString("messages.mcleaks-kick");
		blockedCountryMessage = getColoredString("blocked-country.message");
		mcleaksBanMessage = getColoredString("messages.mcleaks-ban");
		// The firewall command also passes through color translation, so an & followed by a
		// color-code character in it is converted like a message would be.
		firewallCommand = getColoredString("firewall.command");
		vpnKick = getFlag("vpn.kick");
		vpnCache = getFlag("vpn.cache");
		vpnNotify = getFlag("vpn.notify");
		vpnBan = getFlag("vpn.ban");
		blacklistEnabled = getFlag("blacklist.enabled");
		whitelistEnabled = getFlag("whitelist.enabled");
		antibotEnabled = getFlag("antibot.enabled");
		mysqlEnabled = getFlag("mysql.enabled");
		antiMcleaksEnabled = getFlag("antimcleaks.enabled");
		antiMcleaksKick = getFlag("antimcleaks.kick");
		antiMcleaksBan = getFlag("antimcleaks.ban");
		blacklistAddOnDetect = getFlag("blacklist.add-on-detect");
		altEnabled = getFlag("alt.enabled");
		blockedCountryEnabled = getFlag("blocked-country.enabled");
		debug = getFlag("debug");
		firewallEnabled = getFlag("firewall.enabled");
		// Database connection settings are read with getColoredString too, and mysql.bdd supplies
		// the database name.
		mysqlHost = getColoredString("mysql.host");
		mysqlTable = getColoredString("mysql.table");
		mysqlUser = getColoredString("mysql.user");
		mysqlPassword = getColoredString("mysql.password");
		mysqlDatabase = getColoredString("mysql.bdd");
		mysqlSsl = getFlag("mysql.ssl");

		// Permission nodes are hard-coded, so the configuration cannot rename them.
		receivePermission = "novpn.receive";
		checkPermission = "novpn.check";
		vpBanPermission = "novpn.vpban";
		vpKickPermission = "novpn.vpkick";
		vpBlacklistPermission = "novpn.vpblacklist";
		vpWhitelistPermission = "novpn.vpwhitelist";
		leakCheckPermission = "novpn.leakc";
		reloadPermission = "novpn.reload";
		configPermission = "novpn.config";
		blacklistMessage = getColoredString("messages.blacklist-message");
		addBlacklistMessage = getColoredString("messages.addblacklist");
		alreadyBlacklistMessage = getColoredString("messages.already-blacklist");
		removeBlacklistMessage = getColoredString("messages.removeblacklist");
		addWhitelistMessage = getColoredString("messages.addwhitelist");
		alreadyWhitelistMessage = getColoredString("messages.already-whitelist");
		removeWhitelistMessage = getColoredString("messages.removewhitelist");
		notOnlineMessage = getColoredString("messages.not_online");
		botKickMessage = getColoredString("messages.bot-kick");
		notInBlacklistMessage = getColoredString("messages.not-in-blacklist");
		notInWhitelistMessage = getColoredString("messages.not-in-whitelist");
		mcleaksCheckMessage = getColoredString("messages.mcleaks-check");
		maxIpMessage = getColoredString("messages.max_ip");
		// getStringList yields an empty list for a missing or non-list key, so the loops over
		// blockedCountries then match nothing.
		vpMessages = NoVPN.instance.getConfig().getStringList("messages.vpmessages");
		blockedCountries = NoVPN.instance.getConfig().getStringList("blocked-country.blocked");
		banCommand = getColoredString("ban-cmd");
	}

	/**
	 * getString gives null for a missing key, so every path read through this method must exist in
	 * the configuration.
	 */
	protected static String getColoredString(String path) {
		return ChatColor.translateAlternateColorCodes('&', NoVPN.instance.getConfig().getString(path));
	}

	protected static boolean getFlag(String path) {
		return NoVPN.instance.getConfig().getBoolean(path);
	}

	/**
	 * Lines carry section-sign color codes directly, and the config entry is shown only when
	 * NoVPN.menuDisabled is false.
	 */
	public static void sendHelp(CommandSender p) {
		p.sendMessage("§6=========§6[§aNoVPN§6]=========");
		p.sendMessage("§a/nvp check <player> §7| §6View player info.");
		p.sendMessage("§a/nvp kick <player> §7| §6Kick player for VPN.");
		p.sendMessage("§a/nvp ban <player> §7| §6Ban player for VPN.");
		if(!NoVPN.menuDisabled) {
			p.sendMessage("§a/nvp config §7| §6Open menu configuration.");
		}
		p.sendMessage("§a/nvp blacklist <add,remove,list> <IP-username> §7| §6Add ip or username in blacklist.");
		p.sendMessage("§a/nvp whitelist <add,remove,list> <IP-username> §7| §6Add ip or username in whitelist.");
		p.sendMessage("§6========================");
	}
}
