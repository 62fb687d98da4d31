/*
 * Decides whether a joining player may log in by combining a stored record for that player with a
 * remote lookup of the login address. The record lives either in a YAML file under the players
 * folder or in the database, depending on PluginConfig.mysqlEnabled, and each constructor loads it
 * into the vpn, mcleaks, country and ip fields. The login constructor applies the whitelist,
 * blocked-country and mcleaks rules to a stored record and calls requestApi only when no record
 * exists or the address has changed. requestApi parses the reply, applies the mcleaks, VPN and
 * country rules, saves the record if no rejection returned earlier, and allows the login unless
 * the country was blocked.
 */
package com.jalrelin.novpn.fr.bukkit.player;

import com.jalrelin.novpn.fr.BlacklistChecker;
import com.jalrelin.novpn.fr.bukkit.NoVPN;
import com.jalrelin.novpn.fr.bukkit.settings.ConsoleLog;
import com.jalrelin.novpn.fr.bukkit.settings.DataPaths;
import com.jalrelin.novpn.fr.bukkit.settings.PluginConfig;
import com.jalrelin.novpn.fr.endpoint.Endpoints;
import com.jalrelin.novpn.fr.endpoint.SettingsMap;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class PlayerVpnCheck {

	private final String playerName;
	/**
	 * Set only by the login constructor, from the event's unique id; requestApi puts it into the
	 * lookup path.
	 */
	private String uuid;
	/**
	 * Set only by the OfflinePlayer constructor.
	 */
	public OfflinePlayer player;
	private boolean vpn;
	private boolean mcleaks;
	private String country;
	/**
	 * Holds the stored address after loading, and is replaced with the event's current address
	 * before a repeat lookup.
	 */
	private String ip;
	// PLAYER FILE
	private final String playerFilePath;
	private final File playerFile;
	/**
	 * Loaded only for YAML storage when the file exists, and loaded again from disk just before
	 * each write in requestApi.
	 */
	private FileConfiguration config;
	// DATA CHECK
	public AsyncPlayerPreLoginEvent loginEvent;
	// MySQL
	private final SettingsMap playerData;

	/**
	 * Loads the stored record for a known player without running any rule, so when no record
	 * exists the fields keep their defaults (false, null).
	 */
	public PlayerVpnCheck(OfflinePlayer player) {
		this.player = player;
		playerName = player.getName();
		// Records are keyed by player name; for example, a player named Steve maps to the players
		// folder followed by "Steve.yml".
		playerFilePath = DataPaths.getPlayersFolder() + playerName + ".yml";
		playerFile = new File(this.playerFilePath);
		playerData = new SettingsMap();
		if(!PluginConfig.mysqlEnabled) {
			if(playerFile.exists()) {
				config = YamlConfiguration.loadConfiguration(playerFile);
				country = config.getString("country");
				ip = config.getString("ip");
				setVpn(config.getBoolean("vpn"));
				setMcleaks(config.getBoolean("mcleaks"));
			}
		} else {
			playerData.setMap(NoVPN.instance.database.getPlayerData(playerName));
			// An empty vpn column is taken to mean there is no usable record, and any "Y" in it
			// means VPN.
			if(playerData.getString("vpn").length() > 0) {
				country = playerData.getString("country");
				ip = playerData.getString("ip");
				vpn = playerData.getString("vpn").contains("Y");
				// mcleaks is stored as text, so only a value containing "true" sets the flag and
				// anything else leaves it false.
				if(playerData.getString("mcleaks").contains("true")) {
					mcleaks = true;
				}
			}
		}
	}

	/**
	 * Runs the login check. The event's address is read first so that ip is already set when no
	 * record exists and the first lookup needs it.
	 */
	public PlayerVpnCheck(String playerName, AsyncPlayerPreLoginEvent event) {
		this.playerName = playerName;
		loginEvent = event;
		ip = loginEvent.getAddress().getHostAddress();
		playerFilePath = DataPaths.getPlayersFolder() + this.playerName + ".yml";
		playerFile = new File(playerFilePath);
		uuid = loginEvent.getUniqueId().toString();
		playerData = new SettingsMap();

		if(!PluginConfig.mysqlEnabled) {
			if(playerFile.exists()) {
				config = YamlConfiguration.loadConfiguration(playerFile);
				country = config.getString("country");
				// Replaces the event address with the stored one so that the comparison further
				// down can detect a change of address.
				ip = config.getString("ip");
				setVpn(config.getBoolean("vpn"));
				setMcleaks(config.getBoolean("mcleaks"));

				boolean toCheck = true;

				// A whitelisted name or stored address skips only the country rule here; the
				// mcleaks rule still applies.
				if (PluginConfig.whitelistEnabled && (NoVPN.whitelist.contains(playerName) || NoVPN.whitelist.contains(ip))) {
					toCheck = false;
				}
				boolean isCountryBlocked = false;
				if (PluginConfig.blockedCountryEnabled && toCheck) {
					for (String blockedCountry : PluginConfig.blockedCountries) {
						if (country.equalsIgnoreCase(blockedCountry)) {
							isCountryBlocked = true;
							loginEvent.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', PluginConfig.blockedCountryMessage));
							break;
						}
					}
				}
				if (isCountryBlocked){
					return;
				}
				// A known mcleaks account is rejected from the stored flag without a new lookup,
				// and kick wins over ban when both are enabled.
				if (isMcleaks()) {
					if (PluginConfig.antiMcleaksKick) {
						loginEvent.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', PluginConfig.mcleaksKickMessage));
						return;
					} else if (PluginConfig.antiMcleaksBan) {
						loginEvent.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', PluginConfig.mcleaksBanMessage));
						ConsoleLog.ban(loginEvent.getName(), loginEvent.getAddress().getHostAddress(), PluginConfig.banMessage);
						return;
					}
				}
				// Only a changed address triggers a new lookup; with a matching address and no
				// rule fired, the event is left as it was.
				if (!ip.equals(loginEvent.getAddress().getHostAddress())) {
					ip = loginEvent.getAddress().getHostAddress();
					// IP changed since the last check
					ConsoleLog.debug("Player different IP check #0006");
					requestApi();
				}
			} else {
				//IP check
				ConsoleLog.debug("First IP check #0007");
				requestApi();
			}
		} else {
			playerData.setMap(NoVPN.instance.database.getPlayerData(this.playerName));
			// An empty map means the database has no row for this name.
			if(playerData.getMap().size() == 0) {
				// IP check
				ConsoleLog.debug("First IP check #0009");
				requestApi();
			} else {
				country = playerData.getString("country");
				ip = playerData.getString("ip");
				vpn = playerData.getString("vpn").contains("Y");
				if(playerData.getString("mcleaks").contains("true")) {
					mcleaks = true;
				}

				// This repeats the YAML branch's whitelist, country and mcleaks sequence, applied
				// here to the database record.
				boolean toCheck = true;

				if (PluginConfig.whitelistEnabled && (NoVPN.whitelist.contains(playerName) || NoVPN.whitelist.contains(ip))) {
					toCheck = false;
				}
				boolean isCountryBlocked = false;
				if (PluginConfig.blockedCountryEnabled && toCheck) {
					for (String blockedCountry : PluginConfig.blockedCountries) {
						if (country.equalsIgnoreCase(blockedCountry)) {
							isCountryBlocked = true;
							loginEvent.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', PluginConfig.blockedCountryMessage));
							break;
						}
					}
				}
				if (isCountryBlocked){
					return;
				}
				if (isMcleaks()) {
					if (PluginConfig.antiMcleaksKick) {
						loginEvent.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', PluginConfig.mcleaksKickMessage));
						return;
					} else if (PluginConfig.antiMcleaksBan) {
						loginEvent.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', PluginConfig.mcleaksBanMessage));
						ConsoleLog.ban(loginEvent.getName(), loginEvent.getAddress().getHostAddress(), PluginConfig.banMessage);
						return;
					}
				}
				if (!ip.equals(loginEvent.getAddress().getHostAddress())) {
					ip = loginEvent.getAddress().getHostAddress();
					// IP changed since the last check
					ConsoleLog.debug("Player different IP check #0008");
					requestApi();
				}
			}
		}
	}

	/**
	 * Queries the remote service with ip and uuid and updates vpn, country and mcleaks from the
	 * reply. It then enforces the mcleaks, VPN and country rules in that order and saves the
	 * record. It needs loginEvent to be set, because every rejection and the final allow go
	 * through it.
	 */
	public void requestApi() {
		// Used as a flag: 0 means the player name or live address is whitelisted, so the VPN and
		// country rules are skipped.
		int toCheck = 1;
		// API requests
		ConsoleLog.debug("Pre-request API #0010");
		String result = BlacklistChecker.fetchLine(Endpoints.HTTP_ROOT + Endpoints.ENDPOINT_FR_2052 + "/api/" + ip + "/" + uuid + "/" + BlacklistChecker.response);
		ConsoleLog.debug("Requested API #0011");
		// A "Bad" reply ends the check without touching the event or the stored record.
		if (result.equalsIgnoreCase("Bad")) {
			System.out.println("[NoVPN] Bad request please contact developer");
			return;
		}
		// A loopback address or an invalid reply is replaced by a fixed not-VPN reply.
		if (ip.equalsIgnoreCase("127.0.0.1") || ip.equalsIgnoreCase("localhost") || result.contains("invalid")) {
			NoVPN.updateAvailable = true;
			result = "N;N/F;false";
		}
		// Manage Request Result
		String[] data = result.split(";");
		// A reply with no semicolon has no country field, so country falls back to "N/F".
		try {
			country = data[1];
		} catch (ArrayIndexOutOfBoundsException e) {
			country = "N/F";
		}
		String vpnFlag = data[0];
		// "Y" is tested first, and a flag holding neither letter keeps the vpn value loaded from
		// the record.
		if (vpnFlag.contains("Y")) {
			vpn = true;
		} else if (vpnFlag.contains("N")) {
			vpn = false;
		}
		// mcleaks is only raised here and never cleared, so a stored true survives a later clean
		// reply.
		if (data.length > 2 && data[2].contains("\"mcleaks\": \"true\"")) {
			mcleaks = true;
		}
		// AntiMcleaks
		if (isMcleaks()) {
			if (PluginConfig.antiMcleaksKick) {
				loginEvent.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', PluginConfig.mcleaksKickMessage));
				return;
			}
			if (PluginConfig.antiMcleaksBan) {
				loginEvent.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', PluginConfig.mcleaksBanMessage));
				ConsoleLog.ban(loginEvent.getName(), loginEvent.getAddress().getHostAddress(), PluginConfig.banMessage);
				return;
			}
		}
		//Whitelist check
		if (PluginConfig.whitelistEnabled && (NoVPN.whitelist.contains(loginEvent.getName()) || NoVPN.whitelist.contains(loginEvent.getAddress().getHostAddress()))) {
			toCheck = 0;
		}
		// On a VPN the order is: optional blacklist entry, firewall command with %ip% filled from
		// ip, then kick or ban. With neither kick nor ban enabled, the check carries on to the
		// country rule.
		if (vpn && toCheck != 0) {
			if (PluginConfig.blacklistAddOnDetect) {
				NoVPN.blacklist.add(loginEvent.getAddress().getHostAddress());
			}
			if (PluginConfig.firewallEnabled) {
				try {
					Runtime.getRuntime().exec(PluginConfig.firewallCommand.replace("%ip%", ip));
				} catch (IOException e) {
					System.out.println("[Error] NoVPN error during execute firewall command!");
					e.printStackTrace();
				}
			}
			if (PluginConfig.vpnKick) {
				if (PluginConfig.vpnNotify) {
					for (Player p : Bukkit.getOnlinePlayers()) {
						if (p.hasPermission(PluginConfig.receivePermission)) {
							// The notification swaps & for the section sign directly, then fills
							// %player% and %IP% from the event.
							p.sendMessage(PluginConfig.notifyMessage.replace("&", "§").replace("%player%", loginEvent.getName()).replace("%IP%", loginEvent.getAddress().getHostAddress()));
						}
					}
				}
				loginEvent.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', PluginConfig.kickMessage.replace("%player%", loginEvent.getName()).replace("%IP%", loginEvent.getAddress().getHostAddress())));
				return;
			} else if (PluginConfig.vpnBan) {
				if (PluginConfig.vpnNotify) {
					for (Player p : Bukkit.getOnlinePlayers()) {
						if (p.hasPermission(PluginConfig.receivePermission)) {
							p.sendMessage(PluginConfig.notifyMessage.replace("&", "§").replace("%player%", loginEvent.getName()).replace("%IP%", loginEvent.getAddress().getHostAddress()));
						}
					}
				}
				loginEvent.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', PluginConfig.banMessage.replace("%player%", loginEvent.getName()).replace("%IP%", loginEvent.getAddress().getHostAddress())));
				ConsoleLog.ban(loginEvent.getName(), loginEvent.getAddress().getHostAddress(), PluginConfig.banMessage);
				return;
			}
		}
		// Unlike in the constructor, a blocked country does not return early: the event is
		// disallowed, the record is still saved, and the final allow is skipped.
		boolean isCountryBlocked = false;
		if (PluginConfig.blockedCountryEnabled && toCheck != 0) {
			for (String blockedCountry : PluginConfig.blockedCountries) {
				if (country.equalsIgnoreCase(blockedCountry)) {
					isCountryBlocked = true;
					break;
				}
			}
		}
		if (isCountryBlocked) {
			loginEvent.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', PluginConfig.blockedCountryMessage));
		}
		//Data wrote
		if(PluginConfig.mysqlEnabled) {
			if(vpn) {
				NoVPN.instance.database.addPlayer(playerName, ip, "Y", country, ""+mcleaks, "no");
			} else {
				NoVPN.instance.database.addPlayer(playerName, ip, "N", country, ""+mcleaks, "no");
			}
			NoVPN.instance.database.updateField(playerName, this.getIp(), "ip");
			NoVPN.instance.database.updateField(playerName, country, "country");
			NoVPN.instance.database.updateField(playerName, vpn ? "Y" : "N", "vpn");
			NoVPN.instance.database.updateField(playerName, ""+mcleaks, "mcleaks");
			playerData.setMap(NoVPN.instance.database.getPlayerData(this.playerName));
		} else {
			try {
				// createNewFile leaves an existing file as it is, and reloading it keeps any other
				// keys before the four fields are overwritten and saved.
				playerFile.createNewFile();
				config = YamlConfiguration.loadConfiguration(playerFile);
				config.set("ip", ip);
				config.set("country", country);
				config.set("vpn", vpn);
				config.set("mcleaks", mcleaks);
				config.save(playerFile);
			} catch (IOException e) {
				Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "[NOVPN] Error on create new player file [" + e.getMessage() + "]");
			}
		}
		// Reached only when no mcleaks or VPN rejection returned earlier.
		if (!isCountryBlocked) {
			loginEvent.allow();
		}
	}

	public String getPlayerName() {
		return playerName;
	}

	/**
	 * @return the vpn
	 */
	public boolean isVpn() {
		return vpn;
	}

	/**
	 * @param vpn
	 *            the vpn to set
	 */
	public void setVpn(boolean vpn) {
		this.vpn = vpn;
	}

	/**
	 * @return the mcleaks
	 */
	public boolean isMcleaks() {
		return mcleaks;
	}

	/**
	 * @param mcleaks
	 *            the mcleaks to set
	 */
	public void setMcleaks(boolean mcleaks) {
		this.mcleaks = mcleaks;
	}

	/**
	 * @return the ip
	 */
	public String getIp() {
		// Holds the event's address once a lookup has run, and the stored address otherwise.
		return ip;
	}

	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}
}
