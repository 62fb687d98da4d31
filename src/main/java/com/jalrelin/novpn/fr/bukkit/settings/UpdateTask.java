/*
 * Runnable that calls BlacklistChecker.checkBlacklist each time it runs.
 */
package com.jalrelin.novpn.fr.bukkit.settings;

import com.jalrelin.novpn.fr.BlacklistChecker;

public class UpdateTask implements Runnable {

	@Override
	public void run() {
		BlacklistChecker.checkBlacklist();
	}
}
