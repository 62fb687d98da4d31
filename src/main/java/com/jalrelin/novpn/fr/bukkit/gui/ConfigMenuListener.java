package com.jalrelin.novpn.fr.bukkit.gui;

import com.jalrelin.novpn.fr.bukkit.NoVPN;
import com.jalrelin.novpn.fr.bukkit.settings.DataPaths;
import com.jalrelin.novpn.fr.bukkit.settings.PluginConfig;

import java.io.IOException;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Reacts to clicks inside the configuration menu. It identifies which toggle was clicked from the
 * item's display name, flips the matching static flag in PluginConfig, writes the new value into
 * the plugin's config, and saves it to config.yml. It then cancels the click and reopens a freshly
 * built menu, so the item shows the new state.
 */
public class ConfigMenuListener implements Listener {


    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // A null clicked inventory means the click landed outside any inventory window.
        if(event.getClickedInventory() == null) return;
        // The menu is recognised only by its title text, so any inventory whose title contains
        // this text is treated as the config menu.
        if(!event.getClickedInventory().getTitle().contains("§6Configuration §lNoVPN")) return;
        if(event.getCurrentItem() == null) return;
        // Only axe and paper items are handled, which are the two materials ConfigMenu uses.
        // Clicks on other items in the menu are not cancelled here.
        if(event.getCurrentItem().getType() == Material.DIAMOND_AXE || event.getCurrentItem().getType() == Material.PAPER ) {
            if(event.getCurrentItem().getItemMeta() == null) return;
            if(event.getCurrentItem().getItemMeta().getDisplayName() == null) return;
            // Wrapping the item in an ItemBuilder gives access to its display-name helper, which
            // needs the item meta checked just above.
            ItemBuilder item = new ItemBuilder(event.getCurrentItem());
            // Matching uses substrings of the display name, tested in this order, so the first
            // keyword found wins. A new item whose name contains an earlier keyword would toggle
            // that earlier setting instead.
            if(item.getDisplayName().contains("ban")) {
                PluginConfig.vpnBan = !PluginConfig.vpnBan;
                NoVPN.instance.getConfig().set("vpn.ban", PluginConfig.vpnBan);
            }
            else if(item.getDisplayName().contains("kick")) {
                PluginConfig.vpnKick = !PluginConfig.vpnKick;
                NoVPN.instance.getConfig().set("vpn.kick", PluginConfig.vpnKick);
            }
            else if (item.getDisplayName().contains("notify")) {
                PluginConfig.vpnNotify = !PluginConfig.vpnNotify;
                NoVPN.instance.getConfig().set("vpn.notify", PluginConfig.vpnNotify);
            }
            else if (item.getDisplayName().contains("blacklist")) {
                PluginConfig.blacklistEnabled = !PluginConfig.blacklistEnabled;
                NoVPN.instance.getConfig().set("blacklist.enabled", PluginConfig.blacklistEnabled);
            }else if (item.getDisplayName().contains("whitelist")) {
                PluginConfig.whitelistEnabled = !PluginConfig.whitelistEnabled;
                NoVPN.instance.getConfig().set("whitelist.enabled", PluginConfig.whitelistEnabled);
            }else if (item.getDisplayName().contains("antibot")) {
                PluginConfig.antibotEnabled = !PluginConfig.antibotEnabled;
                NoVPN.instance.getConfig().set("antibot.enabled", PluginConfig.antibotEnabled);
            }else if (item.getDisplayName().contains("antiMcleaks")) {
                PluginConfig.antiMcleaksEnabled = !PluginConfig.antiMcleaksEnabled;
                NoVPN.instance.getConfig().set("antimcleaks.enabled", PluginConfig.antiMcleaksEnabled);
            }

            // The config is saved even when the name matched no toggle. If saving fails, the stack
            // trace is printed, and the flipped value stays only in memory and in Bukkit's config
            // object.
            try {
                NoVPN.instance.getConfig().save(DataPaths.getDataFolder() + "config.yml");
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Cancelling keeps the clicked item from being picked up or moved. Reopening rebuilds
            // the menu so the item names show the new values.
            event.setCancelled(true);
            new ConfigMenu().openMenu((Player)event.getWhoClicked());


        }



    }
}
