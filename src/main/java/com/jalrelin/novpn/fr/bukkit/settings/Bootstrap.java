/*
 * Calls PluginConfig.loadConfig, stores the server's online mode in NoVPN, and prints any
 * non-empty update message while setting NoVPN.updateAvailable.
 */
package com.jalrelin.novpn.fr.bukkit.settings;

import com.jalrelin.novpn.fr.bukkit.NoVPN;
import com.jalrelin.novpn.fr.update.UpdateChecker;

import org.bukkit.Bukkit;

public class Bootstrap {

	public static void init() {
		PluginConfig.loadConfig();
		NoVPN.onlineMode = Bukkit.getOnlineMode();
		String updateMessage = UpdateChecker.getUpdateMessage();
		if(!updateMessage.isEmpty()) {
			System.out.println(updateMessage);
			NoVPN.updateAvailable = true;
		}
	}
}
