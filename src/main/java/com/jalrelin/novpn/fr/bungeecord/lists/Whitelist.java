/*
 * Holds whitelisted player names or IP addresses in a set read from whitelist.yml in the plugin
 * data folder, and LoginHandler consults it to skip checks for those players. Loading, add, remove
 * and save work on a single comma-separated line, and save clears the set after writing.
 * isWhitelisted matches a connected player by name or by current address.
 */
package com.jalrelin.novpn.fr.bungeecord.lists;

import com.jalrelin.novpn.fr.FileHelper;
import com.jalrelin.novpn.fr.bungeecord.NoVPNBungee;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Whitelist {

    public final Set<String> entries;
    public final String filePath;
    private final FileHelper store;

    public Whitelist() {
        entries = new HashSet<String>();
        filePath = NoVPNBungee.instance.getDataFolder().getAbsolutePath() + File.separatorChar + "whitelist.yml";
        entries.clear();

        store = new FileHelper(filePath);

        if(!store.exists()){
            store.createFile();
        }else{
            String fileLine = store.readLine();
            if (fileLine != null) {
                // Only the first file line is used; tokens are trimmed and those under two
                // characters are skipped.
                for (String word : fileLine.split(",")) {
                    if (!word.trim().isEmpty() && word.trim().length() >= 2) {
                        entries.add(word.trim());
                    }
                }
            }
        }
    }

    /**
     * Returns the live set, so a caller's changes act on the whitelist directly.
     */
    public Set<String> getEntries() {
        return entries;
    }

    public void save() {
        if(store.exists()) {
            store.deleteFile();
        }
        store.createFile();
        // Stored as a single comma separated line
        String entryList = entries+"";
        String line = entryList.trim().replace("[", "").replace("]", "").trim();
        store.writeText(line);
        entries.clear();
    }

    public boolean add(String word) {
        // add and remove trim the word before comparing, while contains and isWhitelisted look up
        // values exactly as given.
        if (!entries.contains(word.trim())) {
            entries.add(word.trim());
            return true;
        }
        return false;
    }

    public boolean remove(String word) {
        if (entries.contains(word.trim())) {
            entries.remove(word.trim());
            return true;
        }
        return false;
    }

    public boolean contains(String word) {
        return entries.contains(word);
    }

    public boolean isWhitelisted(ProxiedPlayer player) {
        return entries.contains(player.getName()) || entries.contains(player.getAddress().getAddress().getHostAddress());
    }

}
