/*
 * Screens each pre-login before the proxy accepts it: whitelisted names or IPs pass untouched,
 * attack protection counts logins per short window and can switch to a lockdown that refuses every
 * other login, blacklisted names or IPs are refused, and the rest get a LoginHandler stored by
 * player name. Two scheduled tasks drive the window: one clears the counters every two seconds
 * unless a lockdown is on, the other lifts the lockdown every thirty seconds. Nothing else in this
 * class clears the counters or ends a lockdown.
 */
package com.jalrelin.novpn.fr.bungeecord.listener;

import com.jalrelin.novpn.fr.bungeecord.NoVPNBungee;
import com.jalrelin.novpn.fr.bungeecord.PluginSettings;
import com.jalrelin.novpn.fr.bungeecord.login.LoginHandler;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.event.PreLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class PreLoginListener implements Listener {

    /**
     * Read by pre-login threads and written by scheduler tasks, hence volatile; while true, every
     * non-whitelisted pre-login is refused.
     */
    public static volatile boolean lockdown = false;
    /**
     * Pre-logins counted since the last reset, read and written only under the nameLengthCounts
     * lock.
     */
    public static int connectionCount;
    /**
     * Maps a name length to how many pre-logins in the current window had a name of that length.
     */
    public static final HashMap<Integer, Integer> nameLengthCounts = new HashMap<>();

    @EventHandler
    public void onPreLogin(final PreLoginEvent event) {
        if (event.isCancelled() || event.getConnection() == null || event.getConnection().getName() == null) return;

        String ip = event.getConnection().getAddress().getAddress().getHostAddress();
        String playerName = event.getConnection().getName();

        if (NoVPNBungee.whitelist.contains(ip) || NoVPNBungee.whitelist.contains(playerName)) return;

        if (PluginSettings.attackProtectionEnabled) {
            if (lockdown) {
                event.setCancelled(true);
                event.setCancelReason(ChatColor.translateAlternateColorCodes('&', PluginSettings.lockdownMessage));
                return;
            }

            // The pre-logins run on several threads at once: one at a time counts
            synchronized (nameLengthCounts) {
                connectionCount += 1;
                //Now check similar login names.
                if (nameLengthCounts.containsKey(playerName.length())) {
                    nameLengthCounts.put(playerName.length(), nameLengthCounts.get(playerName.length()) + 1);
                } else {
                    nameLengthCounts.put(playerName.length(), 1);
                }

                // Either trigger starts a lockdown and refuses this login: with a threshold of 50,
                // the fiftieth pre-login in a window trips it, as does the twentieth name of one
                // length.
                if (connectionCount >= PluginSettings.connectionThreshold || nameLengthCounts.get(playerName.length()) >= 20) {
                    lockdown = true;
                    event.setCancelled(true);
                    event.setCancelReason(ChatColor.translateAlternateColorCodes('&', PluginSettings.lockdownMessage));
                    return;
                }
            }
        }

        if (PluginSettings.blacklistEnabled && (NoVPNBungee.blacklist.contains(playerName) || NoVPNBungee.blacklist.contains(ip))) {
            event.setCancelled(true);
            event.setCancelReason(ChatColor.translateAlternateColorCodes('&', PluginSettings.blacklistMessage));
            return;
        }

        // The handler is given the event itself and can leave it cancelled, which the check below
        // reads.
        LoginHandler loginHandler = new LoginHandler(event);
        // A refused login is followed by no disconnect that would remove its handler
        if (!event.isCancelled()) NoVPNBungee.loginHandlers.put(playerName, loginHandler);
    }

    public static void scheduleCounterReset() {
        NoVPNBungee.instance.getProxy().getScheduler().schedule(NoVPNBungee.instance, () -> {
            // Running every two seconds from the start makes both thresholds apply per two-second
            // window; the same lock as the counting code guards the reset.
            if (!PluginSettings.attackProtectionEnabled) return;
            if (lockdown)
                return; //Counters are kept while lockdown is active.
            synchronized (nameLengthCounts) {
                nameLengthCounts.clear();
                connectionCount = 0;
            }
        }, 0L, 2L, TimeUnit.SECONDS);
    }

    public static void scheduleLockdownReset() {
        NoVPNBungee.instance.getProxy().getScheduler().schedule(NoVPNBungee.instance, () -> {
            // Any lockdown is lifted at the next thirty-second tick, so it lasts at most thirty
            // seconds, less when it began shortly before a tick.
            if (lockdown) lockdown = false;
        }, 0L, 30L, TimeUnit.SECONDS);
    }
}
