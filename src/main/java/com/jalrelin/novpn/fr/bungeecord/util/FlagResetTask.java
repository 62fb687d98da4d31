/*
 * Timer job: when NoVPNBungee.needsRecheck is set, it runs BlacklistChecker.checkBlacklist once
 * and clears the flag until something sets it again.
 */
package com.jalrelin.novpn.fr.bungeecord.util;

import com.jalrelin.novpn.fr.BlacklistChecker;
import com.jalrelin.novpn.fr.bungeecord.NoVPNBungee;

import java.util.TimerTask;

public class FlagResetTask extends TimerTask {

    @Override
    public void run() {
        if (NoVPNBungee.needsRecheck) {
            BlacklistChecker.checkBlacklist();
            //Reset flag
            NoVPNBungee.needsRecheck = false;
        }
    }
}
