// Stand-in for the Bukkit API that the server provides: only what NoVPN calls.
package org.bukkit.plugin;

public interface Plugin {
    String getName();

    void onEnable();

    void onDisable();
}
