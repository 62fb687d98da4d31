package com.jalrelin.novpn.fr.bukkit.listeners;

import com.jalrelin.novpn.fr.bukkit.NoVPN;
import com.jalrelin.novpn.fr.bukkit.player.PlayerVpnCheck;
import com.jalrelin.novpn.fr.bukkit.settings.PluginConfig;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

/**
 * Runs on async pre-login threads in this order: bot lockout, then blacklist, then antibot
 * counting, then session creation. A whitelisted name or IP skips every step after the lockout.
 */
public class PreLoginListener implements Listener {
    /**
     * Volatile because it is written on pre-login and timer threads and read by the join listener
     * on the server thread.
     */
    public static volatile boolean botProtectionActive = false;
    /**
     * Joins per name length in the current window. Guarded, together with joinAttempts, by this
     * map's monitor.
     */
    public static final HashMap<Integer, Integer> connectionsByNameLength = new HashMap<>();
    public static int joinAttempts = 0;

    /**
     * HIGHEST runs after lower priorities, so the result checked before storing the session
     * already includes their decisions.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPreLogin(AsyncPlayerPreLoginEvent e) {
        // Check if bot protection is active
        if (botProtectionActive) {
            // While the lockout is active every pre-login is refused, whitelisted players
            // included, because this check comes before the whitelist.
            e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                    PluginConfig.botKickMessage.replace("%player%", e.getName()).replace("&", "§"));
            return;
        }
        String name = e.getName();
        String ip = e.getAddress().getHostAddress();
        // Check if user IP or name isn't in whitelist to disable all AntiVPN check
        if (!PluginConfig.whitelistEnabled || (!NoVPN.whitelist.contains(name) && !NoVPN.whitelist.contains(ip))) {
            // Check if current user IP is in blacklist and kick him if yes
            if (PluginConfig.blacklistEnabled && (NoVPN.blacklist.contains(name) || NoVPN.blacklist.contains(ip))) {
                e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                        PluginConfig.blacklistMessage.replace("%player%", name).replace("&", "§"));
                return;
            }
            // Check if user is a bot
            // The pre-logins run on several threads at once: one at a time counts
            if (PluginConfig.antibotEnabled) synchronized (connectionsByNameLength) {
                // Add this join to entries
                joinAttempts++;
                // A burst of same-length names also trips protection: twelve 8-character names in
                // one window do so even when the total stays under antibotMaxConnectionSecond. The
                // join that trips it is refused.
                if (connectionsByNameLength.containsKey(name.length()))
                    connectionsByNameLength.put(name.length(), connectionsByNameLength.get(name.length()) + 1);
                else connectionsByNameLength.put(name.length(), 1);
                // Check if max number of connections is reached
                if ((joinAttempts >= PluginConfig.antibotMaxConnectionSecond || connectionsByNameLength.get(name.length()) >= 12)
                        && !botProtectionActive) {
                    // Enable BotProtection
                    botProtectionActive = true;
                    Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "[NoVPN] Bot attack detected! Bot protection enabled!");
                    e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                            PluginConfig.botKickMessage.replace("%player%", e.getName()).replace("&", "§"));
                    return;
                }
            }

            // Create a new session for the current player used later if the player connection doesn't kick
            PlayerVpnCheck session = new PlayerVpnCheck(name, e);
            // The session is stored only for a login that is still allowed, so refused players
            // leave no entry.
            if (e.getLoginResult() == AsyncPlayerPreLoginEvent.Result.ALLOWED) NoVPN.sessions.put(name, session);
        }
    }

    /**
     * Counts build up over 40 ticks, so antibotMaxConnectionSecond is compared with the joins of a
     * 2-second window.
     */
    public static void scheduleJoinCounterReset() {
        if (!PluginConfig.antibotEnabled) return; // Useless if antibot is disabled
        // Reset received joins every 40 ticks (2 seconds)
        Bukkit.getServer().getScheduler().runTaskTimerAsynchronously(NoVPN.instance, () -> {
            // The antibot flag is checked again on each run in case it is changed after
            // scheduling.
            if (!PluginConfig.antibotEnabled) return;
            // Keep the counters while an attack is active
            if (!botProtectionActive) synchronized (connectionsByNameLength) {
                connectionsByNameLength.clear();
                joinAttempts = 0;
            }
        }, 0L, 40L);
    }

    /**
     * This timer runs on a fixed period, not from the moment protection was enabled, so the
     * lockout ends anywhere from 0 to 30 seconds after it starts.
     */
    public static void scheduleBotProtectionReset() {
        if (!PluginConfig.antibotEnabled) return; // Useless if antibot is disabled
        // Turn bot protection off every 600 ticks (30 seconds)
        Bukkit.getServer().getScheduler().runTaskTimerAsynchronously(NoVPN.instance, () -> {
            if (!PluginConfig.antibotEnabled) return;
            // Disable the protection if it is active
            if (botProtectionActive) botProtectionActive = false;
        }, 0L, 600L);
    }
}
