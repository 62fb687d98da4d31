/*
 * Extends ItemStack with small helpers for reading and writing the display name and a one-line
 * lore. Each setter reads the item's meta, changes it and writes it back, because Bukkit's
 * getItemMeta returns a copy that has no effect until it is passed to setItemMeta.
 */
package com.jalrelin.novpn.fr.bukkit.gui;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemBuilder extends ItemStack {

    public ItemBuilder(ItemStack item) {
        super(item);
    }

    public ItemBuilder(Material m) {
        super(m);
    }

    public String getDisplayName() {
        // This assumes the item has meta. ConfigMenuListener checks for null meta and a null
        // display name before calling it.
        return getItemMeta().getDisplayName();
    }

    public void setDisplayName(String name) {
        ItemMeta meta = getItemMeta();
        meta.setDisplayName(name);
        setItemMeta(meta);
    }

    /**
     * The whole lore is replaced with a list holding only this one line.
     */
    public void setLore(String message) {
        ItemMeta meta = getItemMeta();
        List<String> lore = new ArrayList<>();
        lore.add(message);
        meta.setLore(lore);
        setItemMeta(meta);
    }

}
