/*
 * Sub-command names; fromName needs an exact, case-sensitive match, and getAll returns a fresh
 * copy of the constants.
 */
package com.jalrelin.novpn.fr.bukkit.settings;

public enum SubCommand {
	config,reload,check,player,IP,kick,ban,
	blacklist,
	ZZXZ7playerZZXZ7,ZZXZ7IPZZXZ7
	;

	public static SubCommand[] getAll() {
		return values().clone();
	}

	public static SubCommand fromName(String name) {
		return Enum.valueOf(SubCommand.class, name);
	}
}
