// Stand-in for the Bukkit API that the server provides: only what NoVPN calls.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
