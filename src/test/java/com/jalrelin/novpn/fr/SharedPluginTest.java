/*
 * Tests that every host subclass runs alike, each driving the plugin with console lines such as
 * "login name ip", "quit name", "op name", "as name command" and "nvp ...". Each test asserts on
 * the captured output or on files in DATA. The expected texts come from the default config.yml in
 * the jar, and the verdicts from API_DATA: 10.66.x.x is a VPN, 198.51.100.x is CN and 203.0.113.x
 * is FR.
 */
package com.jalrelin.novpn.fr;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// What both plugins do alike, run in each host stand-in
public abstract class SharedPluginTest extends HostTest {

    @Test
    public void startCreatesTheFilesAndStopSavesTheLists() throws Exception {
        start();
        // The default config is copied out of the jar on the first start.
        assertTrue(read("config.yml").contains("max-connection-second"));
        assertTrue(new File(DATA, "players").isDirectory());
        assertTrue(run("nvp").contains("/nvp check <player>"));
        run("nvp whitelist add Steve", "nvp blacklist add 10.1.2.3", "stop");
        // Stopping the server saves each list, and a single-entry list is written as just that
        // entry.
        assertEquals("Steve", read("whitelist.yml"));
        assertEquals("10.1.2.3", read("blacklist.yml"));
    }

    @Test
    public void vpnUserIsKickedAndStaffTold() throws Exception {
        start();
        // Steve is op so he receives the alert, and he logs in from the non-VPN FR range.
        run("op Steve", "login Steve 203.0.113.5");
        String out = run("login Eve 10.66.1.2");
        assertTrue(out.contains("[to Steve] §6[NoVPN] §cEve §6(10.66.1.2) uses a VPN!"));
        assertTrue(out.contains("Eve refused: §cVPNs are not allowed on this server!"));
        // The per-player file records the country the API gave for Steve's IP.
        assertTrue(read("players/Steve.yml").contains("FR"));
    }

    @Test
    public void vpnUserIsBannedBlacklistedAndFirewalled() throws Exception {
        config("vpn.kick", false, "vpn.ban", true, "blacklist.add-on-detect", true, "firewall.enabled", true, "firewall.command", "mkdir firewall-%ip%");
        start();
        String out = run("login Eve 10.66.1.2");
        host.advance(1); // Bukkit runs the ban command on the main thread
        out += out();
        assertTrue(out.contains("Eve refused: §cYou are banned for using a VPN!"));
        assertTrue(out.contains("ban Eve "));
        assertTrue(run("nvp blacklist list").contains("10.66.1.2"));
        // The firewall command finishes on another thread, so the test polls up to 50 times at 100
        // ms, about five seconds, then deletes the folder both to check it and to clean up.
        for (int i = 0; i < 50 && !new File("firewall-10.66.1.2").exists(); i++) Thread.sleep(100);
        assertTrue(new File("firewall-10.66.1.2").delete());
    }

    @Test
    public void blockedCountryIsRefused() throws Exception {
        config("blocked-country.enabled", true);
        start();
        // Passes only while the jar's default blocked-country list contains CN.
        assertTrue(run("login Chen 198.51.100.7").contains("Chen refused: §cYour country is not allowed on this server."));
        assertTrue(run("login Steve 203.0.113.5").contains("Steve joined"));
    }

    @Test
    public void whitelistSkipsTheChecksAndBlacklistRefuses() throws Exception {
        start();
        run("nvp whitelist add Eve", "nvp blacklist add 203.0.113.5");
        // A whitelisted name joins even from the VPN range.
        assertTrue(run("login Eve 10.66.1.2").contains("Eve joined"));
        assertFalse(run("nvp check Eve").contains("error")); // online, with no check of her own
        // A blacklisted IP refuses any name that connects from it.
        assertTrue(run("login Steve 203.0.113.5").contains("Steve refused: §cYou are blacklisted from this server!"));
    }

    @Test
    public void accountsPerIpAreLimitedAndFreedOnQuit() throws Exception {
        config("alt.max-ip", 1);
        start();
        run("login Steve 203.0.113.5");
        // With limit 1, Steve holds count 1 and Bob reaches 2, which is over the limit.
        assertTrue(run("login Bob 203.0.113.5").contains("Bob kicked: §cToo many accounts on your IP (max 1)."));
        assertTrue(run("login Carl 203.0.113.5").contains("Carl kicked")); // a refused account held no slot
        run("nvp whitelist add Wendy", "login Wendy 203.0.113.5", "quit Wendy"); // nor does a whitelisted one
        assertTrue(run("login Carl 203.0.113.5").contains("Carl kicked"));
        run("quit Steve");
        // Steve's quit releases his slot, so Bob now counts 1 and stays.
        assertFalse(run("login Bob 203.0.113.5").contains("Bob kicked"));
    }

    @Test
    public void checkOnlineAndOfflinePlayersAndKick() throws Exception {
        start();
        run("login Steve 203.0.113.5", "login Bob 203.0.113.6");
        // For an online player the check shows the country gathered at login.
        assertTrue(run("nvp check Steve").contains("§6Country: §aFR"));
        run("quit Steve");
        // After the quit the check reads the saved player data, so the IP is still known.
        assertTrue(run("nvp check Steve").contains("§6IP: §a203.0.113.5"));
        assertTrue(run("nvp check Nobody").contains("§cThis player is not online and has no data."));
        assertTrue(run("nvp kick Bob").contains("Bob kicked: §cVPNs are not allowed on this server!"));
    }

    @Test
    public void listsAddRemoveAndPages() throws Exception {
        start();
        assertTrue(run("nvp blacklist add 10.0.0.1").contains("§a10.0.0.1 added to the blacklist."));
        assertTrue(run("nvp blacklist add 10.0.0.1").contains("§c10.0.0.1 is already in the blacklist."));
        assertTrue(run("nvp blacklist remove 10.0.0.1").contains("§a10.0.0.1 removed from the blacklist."));
        assertTrue(run("nvp blacklist remove 10.0.0.1").contains("§c10.0.0.1 is not in the blacklist."));
        assertTrue(run("nvp whitelist list").contains("§cWhiteList is empty!"));
        // Twelve entries, Player10 to Player21, give two pages of ten: page 2 holds items 11 and
        // 12, and page 3 does not exist.
        for (int i = 10; i < 22; i++) run("nvp whitelist add Player" + i);
        assertTrue(run("nvp whitelist list").contains("Pages: §a1§f/§a2"));
        String second = run("nvp whitelist list 2");
        assertTrue(second.contains(" 11. ") && second.contains(" 12. ") && !second.contains(" 10. "));
        assertTrue(run("nvp whitelist list 3").contains("§cWrong page"));
    }

    @Test
    public void reloadRereadsConfig() throws Exception {
        start();
        run("op Steve", "login Steve 203.0.113.5", "login Bob 203.0.113.6", "nvp blacklist add 10.9.8.7");
        config("messages.not_online", "&cUnknown player.");
        // Bob lacks the rights, so nothing is reloaded, and the blacklist command shows him
        // nothing either.
        assertFalse(run("as Bob nvp reload").contains("Reload complete!")); // Bob has no rights
        assertFalse(run("as Bob nvp blacklist list").contains("10.9.8.7"));
        assertTrue(run("as Steve nvp reload").contains("[to Steve] §aReload complete!"));
        // The edited message takes effect once an op has run the reload.
        assertTrue(run("nvp check Nobody").contains("§cUnknown player."));
    }
}
