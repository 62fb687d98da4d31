/*
 * On quit, drops the player's session and, if that player was counted, releases one connection for
 * their address.
 */
package com.jalrelin.novpn.fr.bukkit.listeners;

import com.jalrelin.novpn.fr.bukkit.NoVPN;
import com.jalrelin.novpn.fr.bukkit.settings.PluginConfig;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener implements Listener {
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        String ip = p.getAddress().getAddress().getHostAddress();
        // Remove user from checked list
        NoVPN.sessions.remove(p.getName());
        // Remove a connection to the current player IP
        if(PluginConfig.altEnabled && NoVPN.countedPlayers.remove(p.getName()) && NoVPN.connectionsPerIp.containsKey(ip)) {
            // Only a name actually removed from countedPlayers gets here, so bypassed or uncounted
            // players never decrement; 3 becomes 2, while 1 removes the key.
            if (NoVPN.connectionsPerIp.get(ip) > 1)
                NoVPN.connectionsPerIp.put(ip, NoVPN.connectionsPerIp.get(ip) - 1);
            else NoVPN.connectionsPerIp.remove(ip);
        }
    }
}
