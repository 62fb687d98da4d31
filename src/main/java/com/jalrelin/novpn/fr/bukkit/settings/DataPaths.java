/*
 * Builds the absolute data folder and players folder paths, each ending in a separator so a file
 * name can be appended directly; initPaths must run before either getter, which return null until
 * then.
 */
package com.jalrelin.novpn.fr.bukkit.settings;

import com.jalrelin.novpn.fr.bukkit.NoVPN;

import java.io.File;

public class DataPaths {

	private static String playersFolder;
	private static String dataFolder;

	public static void initPaths() {
		playersFolder = NoVPN.instance.getDataFolder().getAbsolutePath() + File.separatorChar + "players" + File.separatorChar;
		dataFolder = NoVPN.instance.getDataFolder().getAbsoluteFile().toString() + File.separatorChar;
	}

	public static String getPlayersFolder() {
		return playersFolder;
	}

	/**
	 * @return the dataFolder
	 */
	public static String getDataFolder() {
		return dataFolder;
	}

}
