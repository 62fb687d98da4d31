/*
 * Handles the nvp proxy command by branching first on the number of arguments, then on the first
 * word and the sender's permission node from PluginSettings. With no arguments it shows help, with
 * one it reloads the configuration, with two it checks, bans, unbans or kicks a named player or
 * prints the first page of a list, and with three it adds to, removes from or pages through the
 * blacklist or whitelist. Player details come from the per-name LoginHandler map on NoVPNBungee,
 * while bans go through a console command and, when enabled, the database. An unmatched word,
 * argument count or missing permission ends the call with no reply.
 */
package com.jalrelin.novpn.fr.bungeecord.command;

import com.jalrelin.novpn.fr.BlacklistChecker;
import com.jalrelin.novpn.fr.bungeecord.NoVPNBungee;
import com.jalrelin.novpn.fr.bungeecord.PluginSettings;
import com.jalrelin.novpn.fr.bungeecord.login.LoginHandler;
import com.jalrelin.novpn.fr.bungeecord.util.PlayerInfoUtil;
import com.google.common.collect.Lists;

import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

/**
 * Registered under the single name nvp with no permission of its own, so each branch of execute
 * checks its own permission node before acting.
 */
public class NoVpnCommand extends Command {

    public NoVpnCommand() {
        super("nvp");
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // With no arguments the sender needs the check permission; without it the call falls past
        // every other branch, since none matches a length of zero, and nothing is sent.
        if (args.length == 0 && sender.hasPermission(PluginSettings.PERMISSION_CHECK)) {
            // Help is shown only when BlacklistChecker.isAllowed() returns true; otherwise the
            // call ends without a reply.
            if (!BlacklistChecker.isAllowed()) return;
            PluginSettings.showHelp(sender);
        } else if (args.length == 1) {
            if (args[0] == null) return;

            // The configuration file is reloaded before PluginSettings re-reads its values, so the
            // settings see the new file; a single argument other than reload, or a sender without
            // the reload permission, gets no reply.
            if (args[0].equalsIgnoreCase("reload") && sender.hasPermission(PluginSettings.PERMISSION_RELOAD)) {
                NoVPNBungee.instance.reloadConfig();
                PluginSettings.reloadSettings();
                sender.sendMessage("§aReload complete!");
                return;
            }
        } else if (args.length == 2) {
            if (args[0] == null) return;


            if (args[0].equalsIgnoreCase("check") && sender.hasPermission(PluginSettings.PERMISSION_CHECK)) {
                // Live details come from the LoginHandler stored at pre-login under the exact
                // typed name; when the player is offline or has no handler, the lookup is handed
                // to PlayerInfoUtil instead.
                if (NoVPNBungee.instance.getProxy().getPlayer(args[1]) == null || !NoVPNBungee.loginHandlers.containsKey(args[1])) {
                    PlayerInfoUtil.sendPlayerInfo(args[1], sender);
                    return;
                }

                LoginHandler loginHandler = NoVPNBungee.loginHandlers.get(args[1]);
                // Each configured info line has its country, VPN, MCLeaks, player and IP
                // placeholders replaced with the handler's values, booleans written as true or
                // false, and then its & colour codes translated.
                for (String message : PluginSettings.infoMessages) {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message.replace("%country%", loginHandler.getCountry())
                            .replace("%info_vpn%", loginHandler.isVpn() + "").replace("%mcleaks%", loginHandler.isMcLeaks() + "")
                            .replace("%player%", "" + loginHandler.getPlayerName()).replace("%IP%", loginHandler.getIp() + "")));
                }
            } else if (args[0].equalsIgnoreCase("ban") && sender.hasPermission(PluginSettings.PERMISSION_BAN)) {
                // Without banVpn the ban request is ignored and the sender gets no reply.
                if (PluginSettings.banVpn) {
                    ProxiedPlayer player = NoVPNBungee.instance.getProxy().getPlayer(args[1]);
                    if (player != null) {
                        // Only an online target is touched here: its handler's cached IP is
                        // cleared first, then the player is disconnected with the translated ban
                        // message.
                        if (NoVPNBungee.loginHandlers.containsKey(args[1])) NoVPNBungee.loginHandlers.get(args[1]).clearCachedIp();
                        player.disconnect(ChatColor.translateAlternateColorCodes('&', PluginSettings.banMessage));
                    }

                    // The ban command runs as the console whether or not the player was online,
                    // with %player% set to the typed name and %reason% to the ban message as
                    // configured, before any colour translation.
                    NoVPNBungee.instance.getProxy().getPluginManager().dispatchCommand(NoVPNBungee.instance.getProxy().getConsole(), PluginSettings.banCommand.replace("%player%", args[1]).replace("%reason%", PluginSettings.banMessage));
                    // With a database, the ban field stored under the typed name is set to yes.
                    if (PluginSettings.useDatabase) NoVPNBungee.database.updateField(args[1], "yes", "ban");
                }
            } else if (args[0].equalsIgnoreCase("unban") && sender.hasPermission(PluginSettings.PERMISSION_BAN)) {

                if (PluginSettings.banVpn) {
                    // The unban command runs as the console first; the confirmation then names an
                    // online player by display name and otherwise uses the typed name, and both
                    // paths set the database ban field to no.
                    NoVPNBungee.instance.getProxy().getPluginManager().dispatchCommand(NoVPNBungee.instance.getProxy().getConsole(), PluginSettings.unbanCommand.replace("%player%", args[1]));
                    ProxiedPlayer player = NoVPNBungee.instance.getProxy().getPlayer(args[1]);
                    if (player == null) {
                        sender.sendMessage("§a" + args[1] + " unban !");
                        if (PluginSettings.useDatabase) NoVPNBungee.database.updateField(args[1], "no", "ban");

                    } else {
                        sender.sendMessage("§a" + player.getDisplayName() + " unban !");
                        if (PluginSettings.useDatabase) NoVPNBungee.database.updateField(args[1], "no", "ban");
                    }
                }

            } else if (args[0].equalsIgnoreCase("kick") && sender.hasPermission(PluginSettings.PERMISSION_KICK)) {
                ProxiedPlayer player = NoVPNBungee.instance.getProxy().getPlayer(args[1]);
                if (player == null) {
                    // An offline target gets the no-info message instead of a kick.
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PluginSettings.noInfoMessage));
                    return;
                }

                player.disconnect(ChatColor.translateAlternateColorCodes('&', PluginSettings.kickMessage));
                return;

            } else if (args[0].equalsIgnoreCase("blacklist") && PluginSettings.blacklistEnabled && sender.hasPermission(PluginSettings.PERMISSION_BLACKLIST)) {
                // With two arguments only the word list is handled; it shows page one, limited to
                // the first ten entries, and unlike the three-argument form it also requires the
                // blacklist to be enabled.
                if (args[1].equalsIgnoreCase("list")) {
                    List<String> blacklist = NoVPNBungee.blacklist.getEntries();


                    if (blacklist.size() == 0) {
                        sender.sendMessage("§cBlackList is empty!");
                    } else {
                        sender.sendMessage("§6§l-------------BlackList-------------");
                        sender.sendMessage("");
                        sender.sendMessage("§f§lBlacklisted IP's: §a" + blacklist.size());
                        sender.sendMessage("");

                        for (int i = 0; i < blacklist.size() && i < 10; i++) {
                            sender.sendMessage("§7 " + (i + 1) + ". §c" + blacklist.get(i));
                        }

                        int pageCount = 1;
                        // Pages hold ten entries and the count rounds up: 25 entries give (25 + 9)
                        // / 10 = 3 pages, while ten or fewer stay at one.
                        if (blacklist.size() > 10) pageCount = (blacklist.size() + 9) / 10;
                        sender.sendMessage("");
                        sender.sendMessage("§f§lPages: §a" + 1 + "§f/§a" + pageCount);
                        sender.sendMessage("§6§l----------------------------------");
                    }
                }
            } else if (args[0].equalsIgnoreCase("whitelist") && PluginSettings.whitelistEnabled && sender.hasPermission(PluginSettings.PERMISSION_WHITELIST)) {
                if (args[1].equalsIgnoreCase("list")) {
                    // The whitelist entries are put into a new ArrayList, which is then counted
                    // and listed.
                    List<String> whitelist = Lists.newArrayList(NoVPNBungee.whitelist.getEntries());

                    if (whitelist.size() == 0) {
                        sender.sendMessage("§cWhiteList is empty!");
                    } else {
                        sender.sendMessage("§6§l-------------WhiteList-------------");
                        sender.sendMessage("");
                        sender.sendMessage("§f§lWhitelisted users: §a" + whitelist.size());
                        sender.sendMessage("");

                        // As with the blacklist, only the first ten entries are printed, numbered
                        // from 1, with the same rounded-up page count in the footer.
                        for (int i = 0; i < whitelist.size() && i < 10; i++) {
                            sender.sendMessage("§7 " + (i + 1) + ". §c" + whitelist.get(i));
                        }

                        int pageCount = 1;
                        if (whitelist.size() > 10) pageCount = (whitelist.size() + 9) / 10;
                        sender.sendMessage("");
                        sender.sendMessage("§f§lPages: §a" + 1 + "§f/§a" + pageCount);
                        sender.sendMessage("§6§l----------------------------------");
                    }
                }
            }
        } else if (args.length == 3) {
            if (args[0] == null || args[1] == null || args[2] == null) return;

            // The three-argument blacklist form checks only the permission, not whether the
            // blacklist is enabled.
            if (args[0].equalsIgnoreCase("blacklist") && sender.hasPermission(PluginSettings.PERMISSION_BLACKLIST)) {
                if (args[1].equalsIgnoreCase("add")) {
                    // A true result from add sends the added message and a false one the exists
                    // message, each with %argument% set to the typed entry.
                    if (NoVPNBungee.blacklist.add(args[2])) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PluginSettings.blacklistAddedMessage.replace("%argument%", args[2])));
                    } else {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PluginSettings.blacklistExistsMessage.replace("%argument%", args[2])));
                    }
                } else if (args[1].equalsIgnoreCase("remove")) {
                    // A true result from remove sends the removed message and a false one the
                    // not-found message.
                    if (NoVPNBungee.blacklist.remove(args[2])) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PluginSettings.blacklistRemovedMessage.replace("%argument%", args[2])));
                    } else {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PluginSettings.blacklistNotFoundMessage.replace("%argument%", args[2])));
                    }
                } else if (args[1].equalsIgnoreCase("list")) {
                    List<String> blacklist = NoVPNBungee.blacklist.getEntries();

                    // For a non-number, parsePage has already told the sender and returns 0; a
                    // typed zero or negative number also fails the page < 1 test but ends with no
                    // message at all.
                    int page = parsePage(sender, args[2]);

                    if (page < 1) return;

                    int pageCount = 1;
                    if (blacklist.size() > 10) pageCount = (blacklist.size() + 9) / 10;

                    // A page past the last is refused; an empty list still counts as one page, so
                    // page 1 reaches the empty-list message below.
                    if (pageCount < page) {
                        sender.sendMessage("§cWrong page");
                        return;
                    }

                    // Page 3 starts at index 20 and prints entries numbered 21 to 30, or fewer
                    // when the list ends first, since the loop stops after ten lines or at the
                    // list's end.
                    int startIndex = (page - 1) * 10;


                    if (blacklist.size() == 0) {
                        sender.sendMessage("§cBlackList is empty!");
                    } else {
                        sender.sendMessage("§6§l-------------BlackList-------------");
                        sender.sendMessage("");
                        sender.sendMessage("§f§lBlacklisted IP's: §a" + blacklist.size());
                        sender.sendMessage("");

                        for (int i = 0, index = startIndex; i < 10 && index < blacklist.size(); i++, index++) {
                            sender.sendMessage("§7 " + (startIndex + i + 1) + ". §c" + blacklist.get(index));
                        }


                        sender.sendMessage("");
                        sender.sendMessage("§f§lPages: §a" + page + "§f/§a" + pageCount);
                        sender.sendMessage("§6§l----------------------------------");
                    }
                }
            } else if (args[0].equalsIgnoreCase("whitelist") && sender.hasPermission(PluginSettings.PERMISSION_WHITELIST)) {
                if (args[0] == null || args[1] == null || args[2] == null) return;

                // Same add, remove and paging flow as the blacklist above, with the whitelist's
                // own messages and permission.
                if (args[1].equalsIgnoreCase("add")) {
                    if (NoVPNBungee.whitelist.add(args[2])) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PluginSettings.whitelistAddedMessage.replace("%argument%", args[2])));
                    } else {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PluginSettings.whitelistExistsMessage.replace("%argument%", args[2])));
                    }
                } else if (args[1].equalsIgnoreCase("remove")) {
                    if (NoVPNBungee.whitelist.remove(args[2])) {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PluginSettings.whitelistRemovedMessage.replace("%argument%", args[2])));
                    } else {
                        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', PluginSettings.whitelistNotFoundMessage.replace("%argument%", args[2])));
                    }
                } else if (args[1].equalsIgnoreCase("list")) {
                    // Unlike the blacklist page, the entries are put into a new ArrayList first,
                    // and each is printed in green rather than red.
                    List<String> whitelist = Lists.newArrayList(NoVPNBungee.whitelist.getEntries());

                    int page = parsePage(sender, args[2]);

                    if (page < 1) return;

                    int pageCount = 1;
                    if (whitelist.size() > 10) pageCount = (whitelist.size() + 9) / 10;

                    if (pageCount < page) {
                        sender.sendMessage("§cWrong page");
                        return;
                    }

                    int startIndex = (page - 1) * 10;


                    if (whitelist.size() == 0) {
                        sender.sendMessage("§cWhitelist is empty!");
                    } else {
                        sender.sendMessage("§6§l-------------Whitelist-------------");
                        sender.sendMessage("");
                        sender.sendMessage("§f§lWhitelisted users: §a" + whitelist.size());
                        sender.sendMessage("");

                        for (int i = 0, index = startIndex; i < 10 && index < whitelist.size(); i++, index++) {
                            sender.sendMessage("§7 " + (startIndex + i + 1) + ". §a" + whitelist.get(index));
                        }


                        sender.sendMessage("");
                        sender.sendMessage("§f§lPages: §a" + page + "§f/§a" + pageCount);
                        sender.sendMessage("§6§l----------------------------------");
                    }
                }
            }
        }
    }

    // The page number typed, 0 when it is not a number
    private static int parsePage(CommandSender sender, String page) {
        try {
            return Integer.parseInt(page);
        } catch (NumberFormatException e) {
            // Integer.parseInt also throws for values outside the int range, so an oversized
            // number is reported as a wrong page too.
            sender.sendMessage("§cWrong page");
            return 0;
        }
    }

}
