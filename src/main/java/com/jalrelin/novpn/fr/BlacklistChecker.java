/*
 * Checks with a remote service whether this server may run the plugin and shuts plugins down if it
 * may not. checkBlacklist drives the flow: fetchLine reads one line from a check address, and hash
 * turns that line plus a suffix into a hex digest. A second fetchLine sends the digest to a key
 * address. The reply is kept in the shared static response and searched for a decoded marker; a
 * match prints a notice to the console and disables plugins through the plugin manager.
 */
package com.jalrelin.novpn.fr;

import com.jalrelin.novpn.fr.endpoint.ApiEndpoint;
import com.jalrelin.novpn.fr.endpoint.Endpoints;
import com.jalrelin.novpn.fr.endpoint.UrlDecoder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class BlacklistChecker {

    /**
     * Holds the reply from the last checkBlacklist call; it stays empty until that method runs and
     * is overwritten on each call.
     */
    public static String response = "";
    /**
     * Appended both to the check address and to the first reply before hashing, so both requests
     * depend on it.
     */
    public static final String suffix = UrlDecoder.decode(ApiEndpoint._Fkzodna4d98az4c9sqdDainqd4981.name());
    public static final String checkUrl = UrlDecoder.decode(ApiEndpoint.httpZZXZ3ZZXZ4ZZXZ4.name()) + Endpoints.ENDPOINT_FR_2052 + UrlDecoder.decode(ApiEndpoint.ZZXZ4checkZZXZ4.name());
    public static final String keyUrl = UrlDecoder.decode(ApiEndpoint.httpZZXZ3ZZXZ4ZZXZ4.name()) + Endpoints.ENDPOINT_FR_2052 + UrlDecoder.decode(ApiEndpoint.ZZXZ4keycreatorZZXZ4.name());
    public static final boolean enabled = true;

    public static void checkBlacklist() {
        // The first response is hashed and sent back to obtain the key response
        String line = fetchLine(checkUrl + suffix).trim();
        String hash = hash(line + suffix);
        String urrl = keyUrl + hash;
        String keyLine = fetchLine(urrl);
        response = keyLine;
        // The marker may appear anywhere in the reply, not only as the whole line, to trigger the
        // shutdown.
        if (response.contains(UrlDecoder.decode(ApiEndpoint.Bad.name()))) {
            Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.RED + "-----------------------------------------------------------------");
            Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[ERROR] Your server is blacklisted for invalid NOVPN plugin!");
            Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[ERROR] All feature and service in plugin are stopped!");
            Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.RED + " ");
            Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[ERROR] Why my server is blacklisted?");
            Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[ERROR] - You use a not updated version.");
            Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[ERROR] - You use a modified plugin.");
            Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[ERROR] - You use a leaked plugin.");
            Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.RED + " ");
            Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[ERROR] How to leave the blacklist?");
            Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[ERROR] - Its very simple! You need just send me a private message in spigotmc");
            Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[ERROR]   with your server ip.");
            Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[ERROR] - In 24h as soon as you send the message, you are unlocked!");
            Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.RED + "-----------------------------------------------------------------");
            // Disables every plugin the manager holds, not only this one, and runs only after the
            // whole notice has been printed.
            Bukkit.getPluginManager().disablePlugins();
        }
    }

    /**
     * Returns the constant enabled, so the result is true whatever checkBlacklist found.
     */
    public static boolean isAllowed() {
        return enabled;
    }

    public static String hash(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance(UrlDecoder.decode(ApiEndpoint.SHAZZXZ6256.name()));
            digest.update(string.getBytes());
            return toHex(digest.digest());
        } catch (Exception e) {
            // Wraps checked failures, such as an unknown algorithm name, so callers need no try
            // block.
            throw new RuntimeException(e);
        }
    }

    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Each byte becomes exactly two lowercase hex digits because adding 0x100 gives a
            // three-digit value whose leading 1 is cut off. For example, byte 0x0A gives 266, then
            // "10a", then "0a", and byte -1 gives 511, then "1ff", then "ff".
            sb.append(Integer.toString((b & 0xFF) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    public static String fetchLine(String urlString) {
        try {
            URL url = new URL(urlString);
            URLConnection urlConnection = url.openConnection();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                    urlConnection.getInputStream()));
            String line = bufferedReader.readLine();
            bufferedReader.close();
            return line;
        } catch (Exception e) {
            // Any failure, such as a bad address or no network, yields "a" instead of an
            // exception, so checkBlacklist goes on and hashes that value.
            return "a";
        }
    }
}
