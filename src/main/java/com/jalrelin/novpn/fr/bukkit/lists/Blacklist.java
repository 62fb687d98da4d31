/*
 * Holds blacklisted names and IP addresses in memory, loaded once from the first line of
 * blacklist.yml as comma-separated values. add and remove change only the set; save rewrites the
 * file in the same form and then empties the set.
 */
package com.jalrelin.novpn.fr.bukkit.lists;

import com.jalrelin.novpn.fr.FileHelper;
import com.jalrelin.novpn.fr.bukkit.settings.ConsoleLog;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Blacklist {
    public final Set<String> entries = new HashSet<>();
    public final String filePath = "plugins" + File.separatorChar + "NoVPN" + File.separatorChar + "blacklist.yml";
    public final FileHelper file;

    public Blacklist() { // Load file or create
        this.file = new FileHelper(filePath);
        if(!file.exists()) file.createFile();
        else {
            String content = file.readLine();
            if(content != null) {
                String[] parts = content.split(",");
                for (String s : parts) if (s.trim().isEmpty() || s.trim().length() < 2) continue;
                else entries.add(s.trim());
            }
        }
        ConsoleLog.log("[NoVPN] Blacklist loaded! (" + entries.size() + " elements)");
    }

    public ArrayList<String> getEntries() {
        return Lists.newArrayList(entries);
    }

    public void save() {
        if(file.exists()) file.deleteFile();
        file.createFile();
        String toWrite = "" + entries;
        toWrite = toWrite.trim();
        toWrite = toWrite.replace("[", "");
        toWrite = toWrite.replace("]", "");
        toWrite = toWrite.trim();
        file.writeText(toWrite);
        // The set is empty after saving, so contains returns false until the list is loaded again.
        entries.clear();
    }

    public boolean add(String entry) {
        if(!entries.contains(entry.trim())) {
            entries.add(entry.trim());
            return true;
        }
        return false;
    }

    public boolean remove(String entry) {
        if(entries.contains(entry.trim())) {
            entries.remove(entry.trim());
            return true;
        }
        return false;
    }

    /**
     * Unlike add and remove, the argument is not trimmed here.
     */
    public boolean contains(String entry) {
        return entries.contains(entry);
    }
}
