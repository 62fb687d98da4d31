// Stand-in for the Bukkit API that the server provides: only what NoVPN calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    InetSocketAddress getAddress();

    void kickPlayer(String message);

    boolean isOnline();

    boolean isOp();
}
