// Stand-in for the Bukkit API that the server provides: only what NoVPN calls.
package org.bukkit.event;

public abstract class Event {
}
