package com.jalrelin.novpn.fr.bukkit;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

// JOBS B9, B10: /nvp commands, tab completion and the config menu in the Bukkit server stand-in
public class BukkitCommandIT extends BukkitHostTest {

    @Test
    public void checkKickAndBanPlayers() throws Exception {
        start();
        run("login Steve 203.0.113.5", "login Bob 203.0.113.6");
        assertTrue(run("nvp check Steve").contains("§6Country: §aFR"));
        run("quit Steve");
        assertTrue(run("nvp check Steve").contains("§6IP: §a203.0.113.5"));
        assertTrue(run("nvp check Nobody").contains("§cThis player is not online and has no data."));
        assertTrue(run("nvp kick Bob").contains("Bob kicked: §cVPNs are not allowed on this server!"));
        run("login Bob 203.0.113.6", "nvp ban Bob");
        host.advance(1);
        assertTrue(out().contains("[server] ban Bob §cYou are banned for using a VPN!"));
    }

    @Test
    public void listsAddRemoveAndPages() throws Exception {
        start();
        assertTrue(run("nvp blacklist add 10.0.0.1").contains("§a10.0.0.1 added to the blacklist."));
        assertTrue(run("nvp blacklist add 10.0.0.1").contains("§c10.0.0.1 is already in the blacklist."));
        assertTrue(run("nvp blacklist remove 10.0.0.1").contains("§a10.0.0.1 removed from the blacklist."));
        assertTrue(run("nvp blacklist remove 10.0.0.1").contains("§c10.0.0.1 is not in the blacklist."));
        assertTrue(run("nvp whitelist list").contains("§cWhiteList is empty!"));
        for (int i = 10; i < 22; i++) run("nvp whitelist add Player" + i);
        assertTrue(run("nvp whitelist list").contains("Pages: §a1§f/§a2"));
        String second = run("nvp whitelist list 2");
        assertTrue(second.contains(" 11. ") && second.contains(" 12. ") && !second.contains(" 10. "));
        assertTrue(run("nvp whitelist list 3").contains("§cWrong page"));
    }

    @Test
    public void tabCompletesSubCommandsAndPlayers() throws Exception {
        start();
        run("op Steve", "login Steve 203.0.113.5");
        assertTrue(run("tab Steve nvp ").contains("[tab] [check, kick, ban, config, blacklist, whitelist, reload]"));
        assertTrue(run("tab Steve nvp check ").contains("[tab] [Steve]"));
        assertTrue(run("tab Steve nvp whitelist ").contains("[tab] [add, remove, list]"));
    }

    @Test
    public void reloadRereadsConfig() throws Exception {
        start();
        run("op Steve", "login Steve 203.0.113.5");
        config("messages.not_online", "&cUnknown player.");
        assertTrue(run("as Steve nvp reload").contains("[to Steve] §aReload complete!"));
        assertTrue(run("nvp check Nobody").contains("§cUnknown player."));
    }

    @Test
    public void configMenuToggleIsSavedAndSurvivesReloadAndRestart() throws Exception {
        start();
        run("op Steve", "login Steve 203.0.113.5");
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
}
