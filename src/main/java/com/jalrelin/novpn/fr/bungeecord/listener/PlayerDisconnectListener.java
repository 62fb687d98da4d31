/*
 * Cleans up per-player state when a player leaves the proxy: the LoginHandler stored under the
 * player's name is dropped and, when the connection limit is on, the IP's connection count is
 * released.
 */
package com.jalrelin.novpn.fr.bungeecord.listener;

import com.jalrelin.novpn.fr.bungeecord.NoVPNBungee;
import com.jalrelin.novpn.fr.bungeecord.PluginSettings;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class PlayerDisconnectListener implements Listener {

    @EventHandler
    public void onDisconnect(PlayerDisconnectEvent event) {
        ProxiedPlayer player = event.getPlayer();
        String ip = player.getAddress().getAddress().getHostAddress();

        NoVPNBungee.loginHandlers.remove(player.getName());

        // Only a connection that PostLoginListener counted is freed
        synchronized (NoVPNBungee.ipConnectionCounts) {
            if (PluginSettings.connectionLimitEnabled && NoVPNBungee.countedPlayers.remove(player.getName()) && NoVPNBungee.ipConnectionCounts.containsKey(ip)) {
                // A count above one is decremented, so 3 becomes 2, while a count of one removes
                // the key, so this path leaves no zero counts behind.
                if (NoVPNBungee.ipConnectionCounts.get(ip) > 1) {
                    NoVPNBungee.ipConnectionCounts.put(ip, NoVPNBungee.ipConnectionCounts.get(ip) - 1);
                } else {
                    NoVPNBungee.ipConnectionCounts.remove(ip);
                }
            }
        }
    }
}
