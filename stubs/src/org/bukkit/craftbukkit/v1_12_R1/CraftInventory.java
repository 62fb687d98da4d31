// Stand-in for an inventory screen of the Bukkit server stand-in.
package org.bukkit.craftbukkit.v1_12_R1;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class CraftInventory implements Inventory {
    private final ItemStack[] items;
    private final String title;

    /**
     * Backed by a plain array, not a Minecraft server inventory as in CraftBukkit.
     */
    CraftInventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return items.length;
    }

    public String getTitle() {
        return title;
    }

    public ItemStack getItem(int index) {
        return items[index];
    }

    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }
}
