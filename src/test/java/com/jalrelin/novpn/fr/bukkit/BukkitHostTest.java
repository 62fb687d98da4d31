package com.jalrelin.novpn.fr.bukkit;

import com.jalrelin.novpn.fr.HostTest;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;

// The Bukkit server stand-in loading the plugin jar from plugins/
public abstract class BukkitHostTest extends HostTest {

    protected Host newHost() {
        CraftServer server = new CraftServer();
        return new Host() {
            public void handle(String line) throws Exception {
                server.handle(line);
            }

            public void advance(int ticks) {
                server.tick(ticks);
            }
        };
    }
}
