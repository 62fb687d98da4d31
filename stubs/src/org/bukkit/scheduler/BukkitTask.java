// Stand-in for the Bukkit API that the server provides: only what NoVPN calls.
package org.bukkit.scheduler;

public interface BukkitTask {
}
