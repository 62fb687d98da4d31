/*
 * Keeps blacklisted entries in an in-memory set loaded from blacklist.yml in the plugin data
 * folder and written back as one comma-separated line. The constructor reads the file once, or
 * creates it if missing. add and remove change only the set, and nothing reaches disk until save,
 * which then empties the set.
 */
package com.jalrelin.novpn.fr.bungeecord.lists;

import com.jalrelin.novpn.fr.FileHelper;
import com.jalrelin.novpn.fr.bungeecord.NoVPNBungee;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Blacklist {

    public final Set<String> entries;
    public final String filePath;
    private final FileHelper store;

    public Blacklist() {
        entries = new HashSet<String>();
        filePath = NoVPNBungee.instance.getDataFolder().getAbsolutePath() + File.separatorChar + "blacklist.yml";
        entries.clear();

        store = new FileHelper(filePath);

        if(!store.exists()){
            store.createFile();
        }else{
            String fileLine = store.readLine();
            if (fileLine != null) {
                // Only the first line is read; tokens are trimmed and any shorter than two
                // characters are dropped, so "a, x1," loads just "x1".
                for (String word : fileLine.split(",")) {
                    if (!word.trim().isEmpty() && word.trim().length() >= 2) {
                        entries.add(word.trim());
                    }
                }
            }
        }
    }

    /**
     * Guava copies the set into a new list, so changes to the returned list leave the blacklist
     * alone.
     */
    public List<String> getEntries() {
        return Lists.newArrayList(entries);
    }

    public void save() {
        if(store.exists()) {
            store.deleteFile();
        }
        store.createFile();
        // Stored as a single comma separated line
        String entryList = entries+"";
        // A set prints as "[x, y]", so removing the brackets leaves "x, y", which the
        // constructor's split and trim read back.
        String line = entryList.trim().replace("[", "").replace("]", "").trim();
        store.writeText(line);
        entries.clear();
    }

    public boolean add(String word) {
        // add and remove trim the word before comparing, while contains looks up the value exactly
        // as passed.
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

}
