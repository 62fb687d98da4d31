// Stand-in for a player on the Bukkit server stand-in: messages and screens are printed.
package org.bukkit.craftbukkit.v1_12_R1;

import java.net.InetSocketAddress;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class CraftPlayer implements Player {
    private final CraftServer server;
    private final String name;
    private final InetSocketAddress address;
    private boolean online = true;
    Inventory openInventory;

    CraftPlayer(CraftServer server, String name, InetSocketAddress address) {
        this.server = server;
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isOp() {
        return server.ops.contains(name);
    }

    /**
     * Any permission is granted to ops only in this stub, unlike Bukkit, where permission defaults
     * and attachments also decide.
     */
    public boolean hasPermission(String permission) {
        return isOp();
    }

    public void sendMessage(String message) {
        System.out.println("[to " + name + "] " + message);
    }

    public void kickPlayer(String message) {
        if (!online) return;
        System.out.println(name + " kicked: " + message);
        server.leave(this);
        online = false;
    }

    public InventoryView openInventory(Inventory inventory) {
        openInventory = inventory;
        System.out.println("[screen of " + name + "] " + inventory.getTitle());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) System.out.println("  " + slot + ": " + item.getItemMeta().getDisplayName() + " " + item.getItemMeta().getLore());
        }
        // Returns null here, unlike Bukkit, which returns the opened view.
        return null;
    }
}
