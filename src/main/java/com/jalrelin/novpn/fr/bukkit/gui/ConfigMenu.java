/*
 * Builds the three-row chest inventory that shows the plugin's on/off settings. Each item's
 * display name embeds the setting's current value from PluginConfig, and the menu is rebuilt every
 * time it is opened, so it always reflects the present static values. ConfigMenuListener finds
 * this menu by its title and recognises each toggle by a word in its item name.
 */
package com.jalrelin.novpn.fr.bukkit.gui;

import com.jalrelin.novpn.fr.bukkit.settings.PluginConfig;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ConfigMenu {
    public Inventory buildInventory() {
        // A size of 27 gives three rows. The title must keep containing the text
        // ConfigMenuListener searches for, or clicks in the menu are ignored.
        Inventory inv = Bukkit.createInventory(null, 27, "§6Configuration §lNoVPN");
        // The seven toggles fill slots 10 to 16, the middle row. The word before the colon in each
        // name is what the click listener matches on.
        inv.setItem(10, createItem("§6kick: §f§l" + PluginConfig.vpnKick, Material.DIAMOND_AXE, "§6Kick player using vpn"));
        inv.setItem(12, createItem("§6notify: §f§l" + PluginConfig.vpnNotify, Material.PAPER, "§6Send alert vpn for admin"));
        inv.setItem(11, createItem("§6ban: §f§l" + PluginConfig.vpnBan, Material.DIAMOND_AXE, "§6Ban player using vpn"));
        inv.setItem(13, createItem("§6blacklist: §f§l" + PluginConfig.blacklistEnabled, Material.PAPER, "§6Enable or disable blacklist"));
        inv.setItem(14, createItem("§6whitelist: §f§l" + PluginConfig.whitelistEnabled, Material.PAPER, "§6Enable or disable whitelist"));
        inv.setItem(15, createItem("§6antibot: §f§l" + PluginConfig.antibotEnabled, Material.PAPER, "§6Enable or disable antibot"));
        inv.setItem(16, createItem("§6antiMcleaks: §f§l" + PluginConfig.antiMcleaksEnabled, Material.PAPER, "§6Enable or disable antiMcleaks"));


        return inv;
    }

    /**
     * The item gets the given name and a single lore line set through ItemBuilder. The ItemBuilder
     * is returned directly as the ItemStack.
     */
    public ItemStack createItem(String name, Material type, String lore) {
        ItemBuilder item = new ItemBuilder(type);
        item.setDisplayName(name);
        item.setLore(lore);
        return item;
    }

    public void openMenu(Player player) {
        player.openInventory(buildInventory());
    }
}
