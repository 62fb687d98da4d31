package com.jalrelin.novpn.fr.bukkit.listeners;

import com.jalrelin.novpn.fr.bukkit.NoVPN;
import com.jalrelin.novpn.fr.bukkit.settings.PluginConfig;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Enforces maxIp per address at join. Players that get counted are recorded in countedPlayers so
 * the quit listener decrements only those.
 */
public class PlayerJoinListener implements Listener {
    @EventHandler(ignoreCancelled = true)
    public void onPlayerJoin(PlayerJoinEvent e) {
        // Skip while bot protection is active or if the player is no longer online
        if(PreLoginListener.botProtectionActive) return;
        if(!e.getPlayer().isOnline()) return;
        // Cache the few variable used during event process
        Player p = e.getPlayer();
        String ip = p.getAddress().getAddress().getHostAddress();

        // Check if current player IP have to many connections
        if(PluginConfig.altEnabled && !p.hasPermission("novpn.ipbypass") && !(PluginConfig.whitelistEnabled && NoVPN.whitelist.isAllowed(p))) {
            // The first connection from an address is always admitted. With maxIp 2 and two
            // players already counted, a third join gives 3 > 2 and is kicked.
            if (!NoVPN.connectionsPerIp.containsKey(ip)) NoVPN.connectionsPerIp.put(ip, 1);
            else {
                if (NoVPN.connectionsPerIp.get(ip) + 1 > PluginConfig.maxIp) {
                    p.kickPlayer(ChatColor.translateAlternateColorCodes('&', PluginConfig.maxIpMessage.replace("%max%", "" + PluginConfig.maxIp)));
                    // A kicked player is not added to countedPlayers, so its quit leaves the
                    // counter untouched.
                    return;
                }
                NoVPN.connectionsPerIp.put(ip, NoVPN.connectionsPerIp.get(ip) + 1);
            }
            NoVPN.countedPlayers.add(p.getName());
        }

        // Notify user if new update is available
        if(NoVPN.updateAvailable) {
            if(p.isOp()) p.sendMessage(ChatColor.GREEN + "[NoVPN] New update is available download the latest version here : https://plugin.example/download ! It's important to keep your plugin up to date");
        }
    }
}
