// Stand-in for the Bukkit API that the server provides: only what NoVPN calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();
}
