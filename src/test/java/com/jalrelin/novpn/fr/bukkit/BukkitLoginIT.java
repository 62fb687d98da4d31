package com.jalrelin.novpn.fr.bukkit;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// JOBS B1-B8, B12: the plugin jar in the Bukkit server stand-in, players logging in
public class BukkitLoginIT extends BukkitHostTest {

    @Test
    public void startCreatesTheFilesAndStopSavesTheLists() throws Exception {
        start();
        assertTrue(read("config.yml").contains("max-connection-second"));
        assertTrue(new File(DATA, "players").isDirectory());
        assertTrue(run("nvp").contains("/nvp check <player>"));
        run("nvp whitelist add Steve", "nvp blacklist add 10.1.2.3", "stop");
        assertEquals("Steve", read("whitelist.yml"));
        assertEquals("10.1.2.3", read("blacklist.yml"));
    }

    @Test
    public void vpnUserIsKickedAndStaffTold() throws Exception {
        start();
        run("op Steve", "login Steve 203.0.113.5");
        String out = run("login Eve 10.66.1.2");
        assertTrue(out.contains("[to Steve] §6[NoVPN] §cEve §6(10.66.1.2) uses a VPN!"));
        assertTrue(out.contains("Eve refused: §cVPNs are not allowed on this server!"));
        assertTrue(read("players/Steve.yml").contains("country: FR"));
    }

    @Test
    public void vpnUserIsBannedBlacklistedAndFirewalled() throws Exception {
        config("vpn.kick", false, "vpn.ban", true, "blacklist.add-on-detect", true, "firewall.enabled", true, "firewall.command", "mkdir firewall-%ip%");
        start();
        assertTrue(run("login Eve 10.66.1.2").contains("Eve refused: §cYou are banned for using a VPN!"));
        host.advance(1); // the ban command runs on the main thread
        assertTrue(out().contains("[server] ban Eve §cYou are banned for using a VPN!"));
        assertTrue(run("nvp blacklist list").contains("10.66.1.2"));
        for (int i = 0; i < 50 && !new File("firewall-10.66.1.2").exists(); i++) Thread.sleep(100);
        assertTrue(new File("firewall-10.66.1.2").delete());
    }

    @Test
    public void returningPlayerIsAskedAgainOnlyFromANewIp() throws Exception {
        start();
        run("login Steve 203.0.113.5", "quit Steve");
        restartApi(API_DATA.replace("203.0.113.0/24 N", "203.0.113.0/24 Y"));
        assertTrue(run("login Steve 203.0.113.5").contains("Steve joined"));
        run("quit Steve");
        assertTrue(run("login Steve 10.66.1.2").contains("Steve refused"));
    }

    @Test
    public void blockedCountryIsRefused() throws Exception {
        config("blocked-country.enabled", true);
        start();
        assertTrue(run("login Chen 198.51.100.7").contains("Chen refused: §cYour country is not allowed on this server."));
        assertTrue(run("login Steve 203.0.113.5").contains("Steve joined"));
    }

    @Test
    public void mcleaksAccountIsKickedOrBanned() throws Exception {
        start();
        assertTrue(run("login Leaky 203.0.113.9").contains("Leaky refused: §cMCLeaks accounts are not allowed on this server!"));
        new File(DATA, "players/Leaky.yml").delete();
        config("antimcleaks.kick", false, "antimcleaks.ban", true);
        start();
        assertTrue(run("login Leaky 203.0.113.9").contains("Leaky refused: §cYou are banned for using an MCLeaks account!"));
        host.advance(1);
        assertTrue(out().contains("[server] ban Leaky"));
    }

    @Test
    public void whitelistSkipsTheChecksAndBlacklistRefuses() throws Exception {
        start();
        run("nvp whitelist add Eve", "nvp blacklist add 203.0.113.5");
        assertTrue(run("login Eve 10.66.1.2").contains("Eve joined"));
        assertTrue(run("login Steve 203.0.113.5").contains("Steve refused: §cYou are blacklisted from this server!"));
    }

    @Test
    public void botFloodLocksEveryoneOutUntilTheCountersReset() throws Exception {
        config("antibot.max-connection-second", 3);
        start();
        run("login Anna 203.0.113.1", "login Bert 203.0.113.2");
        host.advance(40); // the join counter is reset every 2 seconds
        run("login Cleo 203.0.113.3", "login Dirk 203.0.113.4");
        assertTrue(run("login Emma 203.0.113.6").contains("Bot attack detected! Bot protection enabled!"));
        host.advance(40); // counters are kept while the protection is on
        assertTrue(run("login Finn 203.0.113.7").contains("Finn refused: §cBot attack detected, please retry in a few seconds."));
    }

    @Test
    public void accountsPerIpAreLimitedOnJoinAndFreedOnQuit() throws Exception {
        config("alt.max-ip", 1);
        start();
        run("login Steve 203.0.113.5");
        assertTrue(run("login Bob 203.0.113.5").contains("Bob kicked: §cToo many accounts on your IP (max 1)."));
        run("op Carl");
        assertTrue(run("login Carl 203.0.113.5").contains("Carl joined"));
        run("quit Steve");
        assertTrue(run("login Bob 203.0.113.5").contains("Bob joined"));
    }

    @Test
    public void newerApiVersionIsPrintedAndOpsAreTold() throws Exception {
        restartApi(API_DATA.replace("version 1.11.8", "version 1.12.0"));
        assertTrue(start().contains("[NoVPN] New update is available (v1.12.0)"));
        run("op Steve");
        assertTrue(run("login Steve 203.0.113.5").contains("[to Steve] §a[NoVPN] New update is available"));
        assertFalse(run("login Bob 203.0.113.6").contains("[to Bob]"));
    }

    @Test
    public void refusedLicenceDisablesThePluginsAfter400Ticks() throws Exception {
        start();
        host.advance(399);
        assertTrue(run("nvp").contains("/nvp check"));
        host.advance(1);
        String out = out();
        assertTrue(out.contains("[ERROR] Your server is blacklisted for invalid NOVPN plugin!"));
        assertTrue(out.contains("[server] Disabling NoVPN"));
        assertTrue(run("nvp").contains("[server] nvp"));
    }
}
