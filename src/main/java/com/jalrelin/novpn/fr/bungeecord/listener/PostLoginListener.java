/*
 * Enforces the per-IP account limit once a player has logged into the proxy, then runs the MCLeaks
 * check prepared for them during pre-login. Counting and the disconnect decision happen under the
 * ipConnectionCounts lock, because logins arrive on several threads. A player over the limit is
 * disconnected and returns early, so no MCLeaks check runs for them. Their count stays recorded
 * until PlayerDisconnectListener releases it.
 */
package com.jalrelin.novpn.fr.bungeecord.listener;

import com.jalrelin.novpn.fr.bungeecord.NoVPNBungee;
import com.jalrelin.novpn.fr.bungeecord.PluginSettings;
import com.jalrelin.novpn.fr.bungeecord.login.LoginHandler;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class PostLoginListener implements Listener {

    @EventHandler
    public void onPostLogin(PostLoginEvent event) {
        ProxiedPlayer player = event.getPlayer();
        // The bare host address string is the key, so the same IP always lands on the same
        // counter.
        String ip = player.getAddress().getAddress().getHostAddress();

        // Count the connections of this IP, PlayerDisconnectListener frees them (also the one refused here)
        if (PluginSettings.connectionLimitEnabled && !NoVPNBungee.whitelist.isWhitelisted(player)) synchronized (NoVPNBungee.ipConnectionCounts) { // logins run on several threads
            // With limit 1: the first account gets count 1 and stays; the second gets 2, which is
            // over 1, so it is disconnected. It is still counted and added to countedPlayers so
            // the disconnect listener can give that slot back.
            int connections = NoVPNBungee.ipConnectionCounts.containsKey(ip) ? NoVPNBungee.ipConnectionCounts.get(ip) + 1 : 1;
            NoVPNBungee.ipConnectionCounts.put(ip, connections);
            NoVPNBungee.countedPlayers.add(player.getName());
            if (connections > PluginSettings.connectionLimit) {
                player.disconnect(ChatColor.translateAlternateColorCodes('&', PluginSettings.connectionLimitMessage.replace("%max%", "" + PluginSettings.connectionLimit)));
                return;
            }
        }

        // No handler under this name means no MCLeaks check is run for this login.
        LoginHandler loginHandler = NoVPNBungee.loginHandlers.get(player.getName());
        if (loginHandler != null) loginHandler.checkMcLeaks(player);
    }
}
