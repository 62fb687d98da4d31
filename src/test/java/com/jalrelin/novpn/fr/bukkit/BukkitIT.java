/*
 * Runs the shared tests, plus Bukkit-only ones, against a CraftServer from the test classpath.
 * handle passes console lines to the server and advance steps its scheduler by whole ticks. The
 * extra tests cover the re-check of returning players, MCLeaks, the bot flood, the IP-limit
 * bypass, the update notice, the licence refusal, tab completion, the config menu and MySQL.
 */
package com.jalrelin.novpn.fr.bukkit;

import com.jalrelin.novpn.fr.SharedPluginTest;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The plugin jar in the Bukkit server stand-in
public class BukkitIT extends SharedPluginTest {

    protected Host newHost() {
        // A new server object per start; HostTest.start stops the previous one first.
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

    @Test
    public void returningPlayerIsAskedAgainOnlyFromANewIp() throws Exception {
        start();
        run("login Steve 203.0.113.5", "quit Steve");
        // The API now calls Steve's old range a VPN, yet he still joins from the same IP; only a
        // login from a new IP leads to a refusal.
        restartApi(API_DATA.replace("203.0.113.0/24 N", "203.0.113.0/24 Y"));
        assertTrue(run("login Steve 203.0.113.5").contains("Steve joined"));
        run("quit Steve");
        assertTrue(run("login Steve 10.66.1.2").contains("Steve refused"));
    }

    @Test
    public void mcleaksAccountIsKickedOrBanned() throws Exception {
        start();
        // Leaky matches the mcleaks entry in API_DATA and is refused by default; the second start
        // reads the rewritten config, where banning replaces kicking.
        assertTrue(run("login Leaky 203.0.113.9").contains("Leaky refused: §cMCLeaks accounts are not allowed on this server!"));
        config("antimcleaks.kick", false, "antimcleaks.ban", true);
        start();
        assertTrue(run("login Leaky 203.0.113.9").contains("Leaky refused: §cYou are banned for using an MCLeaks account!"));
        // The ban command is dispatched through the scheduler, so it only shows up after a tick.
        host.advance(1);
        assertTrue(out().contains("[server] ban Leaky"));
    }

    @Test
    public void botFloodLocksEveryoneOutWhileTheCountersAreKept() throws Exception {
        config("antibot.max-connection-second", 3);
        start();
        run("login Anna 203.0.113.1", "login Bert 203.0.113.2");
        // At 20 ticks a second, 40 ticks is two seconds, so Anna and Bert drop out of the count
        // and Emma is the third login after the reset.
        host.advance(40); // the join counter is reset every 2 seconds
        run("login Cleo 203.0.113.3", "login Dirk 203.0.113.4");
        assertTrue(run("login Emma 203.0.113.6").contains("Bot attack detected! Bot protection enabled!"));
        host.advance(40);
        // Another counter reset has passed, yet Finn is still refused, so the lockdown outlasts
        // the join counter.
        assertTrue(run("login Finn 203.0.113.7").contains("Finn refused: §cBot attack detected, please retry in a few seconds."));
    }

    @Test
    public void ipBypassPermissionSkipsTheLimit() throws Exception {
        config("alt.max-ip", 1);
        start();
        // Ops hold every permission on Bukkit, including the bypass, so Carl joins as the second
        // account on an IP limited to one.
        run("login Steve 203.0.113.5", "op Carl");
        assertTrue(run("login Carl 203.0.113.5").contains("Carl joined"));
    }

    @Test
    public void newerApiVersionIsPrintedAndOpsAreTold() throws Exception {
        restartApi(API_DATA.replace("version 1.11.8", "version 1.12.0"));
        // The API reports a newer version than the jar's, so startup prints the notice; later only
        // op Steve is told, not Bob.
        assertTrue(start().contains("[NoVPN] New update is available (v1.12.0)"));
        run("op Steve");
        assertTrue(run("login Steve 203.0.113.5").contains("[to Steve] §a[NoVPN] New update is available"));
        assertFalse(run("login Bob 203.0.113.6").contains("[to Bob]"));
    }

    @Test
    public void refusedLicenceDisablesThePluginsAfter400Ticks() throws Exception {
        start();
        host.advance(399);
        // At tick 399 the command still works; tick 400 brings the error and disables the plugin,
        // after which "nvp" is no longer a plugin command.
        assertTrue(run("nvp").contains("/nvp check"));
        host.advance(1);
        String out = out();
        assertTrue(out.contains("[ERROR] Your server is blacklisted for invalid NOVPN plugin!"));
        assertTrue(out.contains("[server] Disabling NoVPN"));
        assertTrue(run("nvp").contains("[server] nvp"));
    }

    @Test
    public void banRunsTheBanCommand() throws Exception {
        start();
        run("login Bob 203.0.113.6", "nvp ban Bob");
        host.advance(1);
        // The ban command arrives with the kick message's colour codes already translated.
        assertTrue(out().contains("[server] ban Bob §cYou are banned for using a VPN!"));
    }

    @Test
    public void tabCompletesSubCommandsAndPlayers() throws Exception {
        start();
        run("op Steve", "login Steve 203.0.113.5");
        // Tab completion offers the sub-commands in a fixed order, online player names after
        // "check", and the list actions after "whitelist".
        assertTrue(run("tab Steve nvp ").contains("[tab] [check, kick, ban, config, blacklist, whitelist, reload]"));
        assertTrue(run("tab Steve nvp check ").contains("[tab] [Steve]"));
        assertTrue(run("tab Steve nvp whitelist ").contains("[tab] [add, remove, list]"));
    }

    @Test
    public void configMenuToggleIsSavedAndSurvivesReloadAndRestart() throws Exception {
        start();
        run("op Steve", "login Steve 203.0.113.5");
        // Menu slot 10 toggles VPN kicking; the click rewrites config.yml, and the new value
        // survives a reload and a full restart, so Eve then joins from a VPN IP.
        assertTrue(run("as Steve nvp config").contains("10: §6kick: §f§ltrue"));
        assertTrue(run("click Steve 10").contains("10: §6kick: §f§lfalse"));
        assertTrue(read("config.yml").contains("kick: false"));
        run("as Steve nvp reload");
        assertTrue(run("as Steve nvp config").contains("10: §6kick: §f§lfalse"));
        start();
        run("op Steve", "login Steve 203.0.113.5");
        assertTrue(run("as Steve nvp config").contains("10: §6kick: §f§lfalse"));
        assertTrue(run("login Eve 10.66.1.2").contains("Eve joined"));
    }

    @Test
    public void whitelistTurnedOffInTheMenuSkipsNoCheck() throws Exception {
        start();
        run("op Steve", "login Steve 203.0.113.5", "nvp whitelist add Eve", "as Steve nvp config");
        // Slot 14 turns whitelisting off, so Eve goes through the VPN check despite her entry.
        assertTrue(run("click Steve 14").contains("14: §6whitelist: §f§lfalse"));
        assertTrue(run("login Eve 10.66.1.2").contains("Eve refused"));
    }

    @Test
    public void mysqlStoresUpdatesAndShowsPlayers() throws Exception {
        // A second login from a new IP updates the stored row, so the check shows the latest IP.
        startWithMysql();
        run("login Steve 203.0.113.5", "quit Steve");
        assertTrue(run("nvp check Steve").contains("§6Country: §aFR"));
        run("login Steve 203.0.113.77", "quit Steve");
        assertTrue(run("nvp check Steve").contains("§6IP: §a203.0.113.77"));
    }
}
