package com.jalrelin.novpn.fr.bukkit.settings;

import com.jalrelin.novpn.fr.bukkit.NoVPN;

import org.bukkit.Bukkit;

public class ConsoleLog {

	public static void log(String message) {
		System.out.println(message);
	}

	public static void debug(String message) {
		if(PluginConfig.debug) System.out.println(message);
	}

	// Called from the asynchronous pre-login: the ban command runs on the main thread
	public static void ban(String player, String ip, String reason) {
		String command = PluginConfig.banCommand.replace("%player%", player).replace("%reason%", reason).replace("%ip%", ip);
		Bukkit.getScheduler().runTask(NoVPN.instance, () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command));
	}
}
