// Stand-in for the Bukkit API that the server provides: only what NoVPN calls.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
