/*
 * Provides the HTTP fetch used by the remote lookups and the command output listing what is stored
 * about a player. fetchUrl returns only the first reply line, sets NoVPNBungee.needsRecheck when
 * that line contains "invalid", and turns any failure into the documented fallback, which
 * LoginHandler parses as a non-VPN result. sendPlayerInfo reads the record LoginHandler writes,
 * either the database row or players/<name>.yml, to fill the configured info messages.
 */
package com.jalrelin.novpn.fr.bungeecord.util;

import com.jalrelin.novpn.fr.bungeecord.NoVPNBungee;
import com.jalrelin.novpn.fr.bungeecord.PluginSettings;
import com.jalrelin.novpn.fr.endpoint.SettingsMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class PlayerInfoUtil {

    /**
     * Reads the first line returned by the given URL.
     * @param address the URL to request
     * @return the first line of the response, or "N;N/F;false" on failure
     */
    public static String fetchUrl(String address) {
        // A reply with no lines makes readLine return null and contains throw, which the catch
        // below turns into the fallback like any network or URL error.
        try {
            URL url = new URL(address);
            URLConnection conn = url.openConnection();
            InputStream is = conn.getInputStream();
            // Only the first line is read, and try-with-resources closes the reader together with
            // the connection stream under it.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
                String line = br.readLine();
                if (line.contains("invalid")) {
                    NoVPNBungee.needsRecheck = true;
                }
                return line;
            }
        } catch (Exception e) {
            System.out.println("[Error] NoVPN request API [" + NoVPNBungee.needsRecheck + "]! bgc");
            return "N;N/F;false";
        }
    }

    public static void sendPlayerInfo(String playerName, CommandSender sender) {
        if(PluginSettings.useDatabase){
            SettingsMap playerData = new SettingsMap(NoVPNBungee.database.getPlayerData(playerName));

            if (playerData.getMap().size() == 0) {
                sender.sendMessage("§cPlayer not in database !");
            } else {
                // A stored address of two characters or fewer counts as no information, and
                // noInfoMessage is sent instead.
                if (playerData.getString("ip").length() > 2) {
                    for (String message : PluginSettings.infoMessages) {
                        // Each configured line gets %country%, %info_vpn%, %mcleaks%, %player% and
                        // %IP% replaced from the row before & colour codes are translated.
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&',message.replace("%country%",playerData.getString("country")).replace("%info_vpn%",playerData.getString("vpn")).replace("%mcleaks%",playerData.getString("mcleaks"))
                                .replace("%player%",playerName).replace("%IP%",playerData.getString("ip"))));
                    }
            }else{
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PluginSettings.noInfoMessage));
                }
            }
        }else {
            String path = NoVPNBungee.instance.getDataFolder().getAbsolutePath() + File.separatorChar + "players" + File.separatorChar + playerName + ".yml";
            File playerFile = new File(path);
            // Without a file the sender gets noInfoMessage; a file that fails to parse is only
            // logged and the sender gets nothing.
            if (playerFile.exists()) {
                Configuration config = null;
                try {
                    config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(path));
                } catch (IOException e1) {
                    System.out.println("[NoVPN] Error on load player file! ["+playerName+"]");
                    e1.printStackTrace();
                    return;
                }

                for (String message : PluginSettings.infoMessages) {
                    // File mode reads mcleaks as a boolean and prints it as true or false, while
                    // database mode passes the stored text through.
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&',message.replace("%country%",config.getString("country")).replace("%info_vpn%",config.getString("vpn"))
                            .replace("%mcleaks%",""+config.getBoolean("mcleaks"))
                            .replace("%IP%",config.getString("ip")).replace("%player%",playerName)));
                }
            } else {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PluginSettings.noInfoMessage));
            }
        }
    }
}
