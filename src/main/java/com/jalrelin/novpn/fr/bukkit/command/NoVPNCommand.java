/*
 * Handles the plugin's main command and its tab completion. onCommand branches first on the number
 * of arguments and then on the first argument, compared case-insensitively. Each subcommand is
 * guarded by its own permission field in PluginConfig: help, the config menu and reload; check,
 * kick, ban and the first list page; then add, remove and paged list for the blacklist and
 * whitelist. Check finds a player's IP, country, MCLeaks and VPN values in the live session map,
 * the database or a per-player file, and fills them into the vpMessages templates. Returning false
 * makes Bukkit show the command's usage text.
 */
package com.jalrelin.novpn.fr.bukkit.command;

import com.jalrelin.novpn.fr.bukkit.NoVPN;
import com.jalrelin.novpn.fr.bukkit.gui.ConfigMenu;
import com.jalrelin.novpn.fr.bukkit.player.PlayerVpnCheck;
import com.jalrelin.novpn.fr.bukkit.settings.ConsoleLog;
import com.jalrelin.novpn.fr.bukkit.settings.DataPaths;
import com.jalrelin.novpn.fr.bukkit.settings.PluginConfig;
import com.jalrelin.novpn.fr.bukkit.settings.SubCommand;
import com.jalrelin.novpn.fr.endpoint.SettingsMap;
import com.jalrelin.novpn.fr.endpoint.UrlDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class NoVPNCommand implements CommandExecutor, TabCompleter {


    /**
     * For the first argument, subcommand names are offered only to senders with the check
     * permission. For the second argument, online player names follow check, kick or ban, and add,
     * remove and list follow blacklist or whitelist. There is no permission test at that stage.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {

        if(args.length == 1 && sender.hasPermission(PluginConfig.checkPermission))
            return Arrays.asList("check", "kick", "ban", "config", "blacklist", "whitelist", "reload");

        if(args.length == 2) {
            if(args[0].equalsIgnoreCase(SubCommand.config.name())) {
                // Returning null lets Bukkit use its default completion, which lists online player
                // names, so config and reload get no special suggestions.
                return null;
            }

            if(args[0].equalsIgnoreCase(SubCommand.reload.name())) {
                return null;
            }

            if(args[0].equalsIgnoreCase(SubCommand.check.name()) || args[0].equalsIgnoreCase(SubCommand.kick.name()) || args[0].equalsIgnoreCase(SubCommand.ban.name())) {
                ArrayList<String> players = new ArrayList<String>();
                for(Player p : Bukkit.getOnlinePlayers())
                    players.add(p.getName());
                return players;
            }

            if(args[0].equalsIgnoreCase(SubCommand.blacklist.name()) || args[0].equalsIgnoreCase("whitelist")) {
                return Arrays.asList("add", "remove", "list");
            }
        }

        
        
        return null;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String alias, String[] args) {
        // A bare command without the check permission matches no branch and ends in the final
        // return false.
        if(args.length == 0 && sender.hasPermission(PluginConfig.checkPermission)) {
            PluginConfig.sendHelp(sender);
        }

        else if(args.length == 1) {
            if(args[0] == null) return false;

            // One-argument subcommands only work for players, so the console falls through to
            // return false. The config menu needs a Player to open an inventory for.
            if(sender instanceof Player) {

                if(args[0].equalsIgnoreCase(SubCommand.config.name())) {
                    // On servers whose version string contains 1_7 or 1_14, the menu is refused.
                    // This is logged and the sender is told, and true is returned so no usage text
                    // appears.
                    if(NoVPN.serverVersion.contains("1_7") || NoVPN.serverVersion.contains("1_14")) {
                        ConsoleLog.log("[NoVPN] ConfigMenu is disabled in 1.7 and 1.14! #c0001");
                        sender.sendMessage("§cConfigMenu is disabled in 1.7 and 1.14!");
                        return true;
                    }
                    // Without the config permission nothing is sent, but true is still returned.
                    if (sender.hasPermission(PluginConfig.configPermission)) {
                        new ConfigMenu().openMenu((Player) sender);
                    }
                    return true;
                }

                if(args[0].equalsIgnoreCase(SubCommand.reload.name()) && sender.hasPermission(PluginConfig.reloadPermission)) {
                    // Bukkit's copy of the config file is re-read before PluginConfig.loadConfig
                    // runs, so the loader sees the file's current contents.
                    NoVPN.instance.reloadConfig();
                    PluginConfig.loadConfig();
                    sender.sendMessage("§aReload complete!");
                    return true;
                }


            }
        }
        else if(args.length == 2) {
            if(args[0] == null || args[1] == null) return false;
            
            if(args[0].equalsIgnoreCase(SubCommand.check.name()) && sender.hasPermission(PluginConfig.checkPermission)) {
                // An exact name match finds only online players. If none is found, stored data is
                // looked up by name instead, from MySQL when enabled and otherwise from a
                // per-player file.
                Player targetPlayer = Bukkit.getPlayerExact(args[1]);
                if(targetPlayer == null) {
                    OfflinePlayer offlineTargetPlayer = Bukkit.getOfflinePlayer(args[1]);
                    if(PluginConfig.mysqlEnabled) {
                        // An empty map means the database holds no row for that name, which is
                        // treated like an unknown player.
                        SettingsMap map = new SettingsMap(NoVPN.instance.database.getPlayerData(args[1]));
                        if (map.getMap().size() == 0) {
                            // The log codes tell the branches apart: a0001 found in the database,
                            // a0002 found in a file, a0003 not found, a0004 online session.
                            ConsoleLog.log("[NoVPN] " + sender.getName() + " perform \"/vp check " + args[1] + "\" #a0003");
                            sender.sendMessage(PluginConfig.notOnlineMessage);
                            return false;
                        }
                        ConsoleLog.log("[NoVPN] " + sender.getName() + " perform \"/vp check " + args[1] + "\" #a0001");
                        String ip = map.getString("ip");
                        String country = map.getString("country");
                        String mcleaks =  map.getString("mcleaks");


                        // Each template line gets its placeholders replaced and then its & colour
                        // codes translated, so every line of vpMessages is sent as one chat
                        // message. The player and IP tokens come from decoding two SubCommand
                        // constant names with UrlDecoder.
                        for(String s : PluginConfig.vpMessages) {
                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                    s
                                            .replace(UrlDecoder.decode(SubCommand.ZZXZ7playerZZXZ7.name()),
                                                    offlineTargetPlayer.getName())
                                            .replace(UrlDecoder.decode(SubCommand.ZZXZ7IPZZXZ7.name()), ip)
                                            .replace("%country%", country)
                                            .replace("%mcleaks%", mcleaks)
                                            .replace("%info_vpn%", map.getString("vpn"))
                            ));
                        }
                        return true;
                    } else {
                        // The file name is the offline player's name plus .yml, joined to the
                        // players folder path by plain string concatenation.
                        if (new File(DataPaths.getPlayersFolder() + offlineTargetPlayer.getName() + ".yml").exists()) {
                            ConsoleLog.log("[NoVPN] " + sender.getName() + " perform \"/vp check " + args[1] + "\" #a0002");

                            // Here the values shown come from a PlayerVpnCheck built for the
                            // offline player, not from the session map.
                            PlayerVpnCheck playerVpnCheck = new PlayerVpnCheck(offlineTargetPlayer);

                            for(String s : PluginConfig.vpMessages) {
                                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                                        s
                                                .replace(UrlDecoder.decode(SubCommand.ZZXZ7playerZZXZ7.name()),
                                                        offlineTargetPlayer.getName())
                                                .replace(UrlDecoder.decode(SubCommand.ZZXZ7IPZZXZ7.name()), playerVpnCheck.getIp())
                                                .replace("%country%", playerVpnCheck.getCountry())
                                                .replace("%mcleaks%", "" + playerVpnCheck.isMcleaks())
                                                .replace("%info_vpn%", "" + playerVpnCheck.isVpn())
                                ));
                            }
                            return true;
                        }
                        ConsoleLog.log("[NoVPN] " + sender.getName() + " perform \"/vp check " + args[1] + "\" #a0003");
                        sender.sendMessage(PluginConfig.notOnlineMessage);
                        return false;
                    }
                }
                // An online player with no entry in sessions gets no output, yet true is still
                // returned. Sessions are keyed by player name.
                if(!NoVPN.sessions.containsKey(targetPlayer.getName())) {
                    return true;
                }
                PlayerVpnCheck playerVpnCheck = NoVPN.sessions.get(targetPlayer.getName());
                
                ConsoleLog.log("[NoVPN] " + sender.getName() + " perform \"/vp check " + args[1] + "\" #a0004");
                
                for(String s : PluginConfig.vpMessages) {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                            s
                                    .replace(UrlDecoder.decode(SubCommand.ZZXZ7playerZZXZ7.name()), playerVpnCheck.getPlayerName())
                                    .replace(UrlDecoder.decode(SubCommand.ZZXZ7IPZZXZ7.name()), playerVpnCheck.getIp())
                                    .replace("%country%", playerVpnCheck.getCountry())
                                    .replace("%mcleaks%", "" + playerVpnCheck.isMcleaks())
                                    .replace("%info_vpn%", "" + playerVpnCheck.isVpn())
                    ));
                }
                return true;
            }

            else if(args[0].equalsIgnoreCase(SubCommand.kick.name()) && sender.hasPermission(PluginConfig.vpKickPermission)) {
                // Kick and ban work only on online players. Otherwise the not-online message is
                // sent and false is returned.
                Player targetPlayer = Bukkit.getPlayerExact(args[1]);
                if(targetPlayer == null) {
                    sender.sendMessage(PluginConfig.notOnlineMessage);
                    return false;
                }
                targetPlayer.kickPlayer(PluginConfig.kickMessage);
                return true;
            }

            else if(args[0].equalsIgnoreCase(SubCommand.ban.name()) && sender.hasPermission(PluginConfig.vpBanPermission)) {
                Player targetPlayer = Bukkit.getPlayerExact(args[1]);
                if(targetPlayer == null) {
                    sender.sendMessage(PluginConfig.notOnlineMessage);
                    return false;
                }

                // The ban goes through ConsoleLog.ban with the player's name, the host address of
                // the player's connection and the configured ban message.
                ConsoleLog.ban(targetPlayer.getName(), targetPlayer.getAddress().getAddress().getHostAddress(), PluginConfig.banMessage);
                return true;
            }

            else if(args[0].equalsIgnoreCase(SubCommand.blacklist.name()) && PluginConfig.blacklistEnabled && sender.hasPermission(PluginConfig.vpBlacklistPermission)) {
                if(args[1] == null) return false;
                if(args[1].equalsIgnoreCase("list")) {
                    ArrayList<String> ips = NoVPN.blacklist.getEntries();
                    if(ips.size() == 0) {
                        sender.sendMessage("§cBlackList is empty!");

                    } else {
                        sender.sendMessage("§6§l-------------BlackList-------------");
                        sender.sendMessage("");
                        sender.sendMessage("§f§lBlacklisted IP's: §a" + ips.size());
                        sender.sendMessage("");

                        // Only the first page is shown here: at most ten entries, numbered from 1.
                        for (int a = 0; a < ips.size() && a < 10; a++) {
                            sender.sendMessage("§7 " + (a + 1) + ". §c" + ips.get(a));
                        }
                        int totalPage = 1;
                        if(ips.size() > 10) {
                            // This is ceiling division by ten. For example, 25 entries give (25 +
                            // 9) / 10 = 3 pages, while any count from 0 to 10 keeps the single
                            // page.
                            totalPage = (ips.size() + 9) / 10;
                        }
                        sender.sendMessage("");
                        sender.sendMessage("§f§lPages: §a1§f/§a" + totalPage);
                        sender.sendMessage("§6§l----------------------------------");
                    }
                    return true;
                }
            }
            else if(args[0].equalsIgnoreCase("whitelist") && PluginConfig.whitelistEnabled && sender.hasPermission(PluginConfig.vpWhitelistPermission)) {
                if(args[1] == null) return false;
                if(args[1].equalsIgnoreCase("list")) {
                    ArrayList<String> ips = NoVPN.whitelist.getEntries();
                    if(ips.size() == 0) {
                        sender.sendMessage("§cWhiteList is empty!");

                    } else {
                        sender.sendMessage("§6§l-------------WhiteList-------------");
                        sender.sendMessage("");
                        sender.sendMessage("§f§lWhitelisted users: §a" + ips.size());
                        sender.sendMessage("");

                        for (int a = 0; a < ips.size() && a < 10; a++) {
                            sender.sendMessage("§7 " + (a + 1) + ". §a" + ips.get(a));
                        }
                        int totalPage = 1;
                        if(ips.size() > 10) {
                            totalPage = (ips.size() + 9) / 10;
                        }
                        sender.sendMessage("");
                        sender.sendMessage("§f§lPages: §a1§f/§a" + totalPage);
                        sender.sendMessage("§6§l----------------------------------");
                    }
                    return true;
                }
            }
        }
        else if(args.length == 3) {
            if(args[0] == null || args[1] == null || args[2] == null) return false;
            // The three-argument blacklist branch checks only the permission, so add, remove and
            // paged list work whether or not blacklistEnabled is set.
            if(args[0].equalsIgnoreCase(SubCommand.blacklist.name()) && sender.hasPermission(PluginConfig.vpBlacklistPermission)) {


                if(args[1].equalsIgnoreCase("add")) {
                    // The boolean returned by add chooses the message: true sends the added
                    // message, false sends the already-listed one. The %argument% placeholder is
                    // filled with the typed value.
                    if(NoVPN.blacklist.add(args[2])) {
                        sender.sendMessage(PluginConfig.addBlacklistMessage.replace("%argument%", args[2]));
                    }  else {
                        sender.sendMessage(PluginConfig.alreadyBlacklistMessage.replace("%argument%", args[2]));
                    }
                    return true;
                }
                else if(args[1].equalsIgnoreCase("remove")) {
                    // A false result from remove is reported as the entry not being in the
                    // blacklist.
                    if(NoVPN.blacklist.remove(args[2])) {
                        sender.sendMessage(PluginConfig.removeBlacklistMessage.replace("%argument%", args[2]));
                    }  else {
                        sender.sendMessage(PluginConfig.notInBlacklistMessage.replace("%argument%", args[2]));
                    }
                    return true;
                }
                else if(args[1].equalsIgnoreCase("list")) {
                    ArrayList<String> ips = NoVPN.blacklist.getEntries();
                    // Non-numeric input has already produced a message and returns 0. Zero or
                    // negative numbers stop here, and a negative number stops without any message.
                    int enteredPage = parsePage(sender, args[2]);
                    if(enteredPage < 1) return false;
                    int totalPage = 1;
                    if(ips.size() > 10) {
                        totalPage = (ips.size() + 9) / 10;
                    }

                    // A page beyond the last one is refused. With an empty list, totalPage is 1,
                    // so only page 1 reaches the empty-list message.
                    if(totalPage < enteredPage) {
                        sender.sendMessage("§cWrong page");
                        return false;
                    }

                    // This is the list index of the page's first entry. For example, page 3 starts
                    // at 20 and, with 25 entries, shows items 21 to 25.
                    int start = ((enteredPage - 1) * 10);
                    if(ips.size() == 0) {
                        sender.sendMessage("§cBlackList is empty!");

                    } else {
                        sender.sendMessage("§6§l-------------BlackList-------------");
                        sender.sendMessage("");
                        sender.sendMessage("§f§lBlacklisted IP's: §a" + ips.size());
                        sender.sendMessage("");

                        // a walks the list from start, while b caps the page at ten lines. The
                        // number shown, start + b + 1, equals a + 1.
                        for (int a = start, b = 0; a < ips.size() && b < 10; a++,b++) {
                            sender.sendMessage("§7 " + (start + b + 1) + ". §c" + ips.get(a));
                        }
                        sender.sendMessage("");
                        sender.sendMessage("§f§lPages: §a" + enteredPage + "§f/§a" + totalPage);
                        sender.sendMessage("§6§l----------------------------------");
                    }
                    return true;
                }
            }
            else if(args[0].equalsIgnoreCase("whitelist") && sender.hasPermission(PluginConfig.vpWhitelistPermission)) {
                if(args[1] == null) return false;

                if(args[1].equalsIgnoreCase("add")) {
                    if(NoVPN.whitelist.add(args[2])) {
                        sender.sendMessage(PluginConfig.addWhitelistMessage.replace("%argument%", args[2]));
                    }  else {
                        sender.sendMessage(PluginConfig.alreadyWhitelistMessage.replace("%argument%", args[2]));
                    }
                    return true;
                }
                else if(args[1].equalsIgnoreCase("remove")) {
                    if(NoVPN.whitelist.remove(args[2])) {
                        sender.sendMessage(PluginConfig.removeWhitelistMessage.replace("%argument%", args[2]));
                    }  else {
                        sender.sendMessage(PluginConfig.notInWhitelistMessage.replace("%argument%", args[2]));
                    }
                    return true;
                }
                else if(args[1].equalsIgnoreCase("list")) {
                    ArrayList<String> ips = NoVPN.whitelist.getEntries();
                    int enteredPage = parsePage(sender, args[2]);
                    if(enteredPage < 1) return false;

                    int totalPage = 1;
                    if(ips.size() > 10) {
                        totalPage = (ips.size() + 9) / 10;
                    }

                    if(totalPage < enteredPage) {
                        sender.sendMessage("§cWrong page");
                        return false;
                    }

                    // The same paging arithmetic as the blacklist is used here: ten entries per
                    // page, and the shown number is one more than the list index.
                    int start = ((enteredPage - 1) * 10);
                    if(ips.size() == 0) {
                        sender.sendMessage("§cWhitelist is empty!");

                    } else {
                        sender.sendMessage("§6§l-------------Whitelist-------------");
                        sender.sendMessage("");
                        sender.sendMessage("§f§lWhitelisted users: §a" + ips.size());
                        sender.sendMessage("");

                        for (int a = start, b = 0; a < ips.size() && b < 10; a++,b++) {
                            sender.sendMessage("§7 " + (start + b + 1) + ". §a" + ips.get(a));
                        }
                        sender.sendMessage("");
                        sender.sendMessage("§f§lPages: §a" + enteredPage + "§f/§a" + totalPage);
                        sender.sendMessage("§6§l----------------------------------");
                    }
                    return true;
                }

            }
        }
            
            
            
        return false;
    }

    // The page number typed, 0 when it is not a number
    private static int parsePage(CommandSender sender, String page) {
        try {
            // Negative numbers parse without error and come back as-is. The callers reject
            // anything below 1.
            return Integer.parseInt(page);
        } catch (NumberFormatException e) {
            sender.sendMessage("§cWrong page");
            return 0;
        }
    }
}
