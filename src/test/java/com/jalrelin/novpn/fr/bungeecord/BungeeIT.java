/*
 * Runs the shared tests, plus proxy-only ones, in a ProxyConsole that loads the jar through
 * BungeeCord's PluginManager. advance turns ticks into milliseconds, so a tick count in a shared
 * test means the same time on both hosts.
 */
package com.jalrelin.novpn.fr.bungeecord;

import com.jalrelin.novpn.fr.SharedPluginTest;

import org.junit.Test;

import standin.ProxyConsole;

import static org.junit.Assert.assertTrue;

// The plugin jar in the BungeeCord proxy stand-in, loaded by the real PluginManager
public class BungeeIT extends SharedPluginTest {

    protected Host newHost() throws Exception {
        ProxyConsole proxy = new ProxyConsole();
        return new Host() {
            public void handle(String line) throws Exception {
                proxy.handle(line);
            }

            public void advance(int ticks) {
                // 50 ms per tick, matching Bukkit's 20 ticks a second; 640 ticks become 32,000 ms.
                proxy.advance(ticks * 50L);
            }
        };
    }

    @Test
    public void attackLocksEveryoneOutUntilTheReset() throws Exception {
        config("antibot.max-connection-second", 3);
        start();
        run("login Anna 203.0.113.1", "login Bert 203.0.113.2", "login Cleo 203.0.113.3");
        // With threshold 3, three logins pass and the fourth is refused at once, with no reset
        // needed in between.
        assertTrue(run("login Dirk 203.0.113.4").contains("Dirk refused: §cBot attack detected, please retry in a few seconds."));
        host.advance(640); // the lockdown ends after 30 s, the counters 2 s later
        assertTrue(run("login Dirk 203.0.113.4").contains("Dirk joined"));
    }

    @Test
    public void mcleaksIsCheckedAfterLogin() throws Exception {
        start();
        run("login Leaky 203.0.113.9");
        // On the proxy Leaky joins and is only flagged, since the MCLeaks check runs after login;
        // the flag stays in the stored data after the quit.
        assertTrue(run("nvp check Leaky").contains("§6MCLeaks: §atrue"));
        run("quit Leaky");
        assertTrue(run("nvp check Leaky").contains("§6MCLeaks: §atrue"));
    }

    @Test
    public void banAndUnban() throws Exception {
        config("vpn.ban", true);
        start();
        run("login Bob 203.0.113.6");
        String out = run("nvp ban Bob");
        assertTrue(out.contains("Bob kicked: §cYou are banned for using a VPN!"));
        // The proxy's ban command still carries the & codes of the configured message, unlike the
        // Bukkit run.
        assertTrue(out.contains("[proxy] ban Bob &cYou are banned for using a VPN!"));
        out = run("nvp unban Bob");
        assertTrue(out.contains("[proxy] unban Bob") && out.contains("§aBob unban !"));
    }

    @Test
    public void mysqlStoresPlayersAndTheBanFlag() throws Exception {
        startWithMysql("vpn.ban", true);
        run("login Steve 203.0.113.5", "quit Steve");
        assertTrue(run("nvp check Steve").contains("§6Country: §aFR"));
        run("nvp ban Steve");
        // The ban flag stored in MySQL refuses the next login until unban clears it.
        assertTrue(run("login Steve 203.0.113.5").contains("Steve refused: §cYou are banned for using a VPN!"));
        run("nvp unban Steve");
        assertTrue(run("login Steve 203.0.113.5").contains("Steve joined"));
    }
}
