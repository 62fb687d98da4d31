/*
 * Decides, during a proxy pre-login event, whether a connecting player may join, using a remote
 * VPN and country lookup, the stored player record and PluginSettings. The constructor loads the
 * record from players/<name>.yml or from the database, depending on PluginSettings.useDatabase. It
 * calls checkVpn only when there is no record or the address changed, and skips whitelisted names.
 * checkVpn and applyPunishments block a player by cancelling the event and store a record only for
 * a login still allowed. checkMcLeaks is a separate later call that needs the ProxiedPlayer and
 * queries remotely only while firstLogin is still true.
 */
package com.jalrelin.novpn.fr.bungeecord.login;

import com.jalrelin.novpn.fr.BlacklistChecker;
import com.jalrelin.novpn.fr.FileHelper;
import com.jalrelin.novpn.fr.bungeecord.NoVPNBungee;
import com.jalrelin.novpn.fr.bungeecord.PluginSettings;
import com.jalrelin.novpn.fr.bungeecord.util.PlayerInfoUtil;
import com.jalrelin.novpn.fr.endpoint.Endpoints;
import com.jalrelin.novpn.fr.endpoint.NameFormatter;
import com.jalrelin.novpn.fr.endpoint.SettingsMap;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PreLoginEvent;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class LoginHandler {

    /**
     * Starts as the connecting address; for a returning player it is replaced by the stored
     * address and then set back to the current one when they differ.
     */
    private String ip;
    private boolean vpn = false, mcleaks = false;
    private String playerName;
    private FileHelper playerFile;
    private String country;
    private PreLoginEvent loginEvent;
    private SettingsMap playerData = new SettingsMap();
    private Configuration config;
    /**
     * Stays true only when no stored record was found or the file failed to load, and it limits
     * checkMcLeaks to a single remote lookup.
     */
    private boolean firstLogin = true;

    public LoginHandler(PreLoginEvent e){
        loginEvent = e;
        ip = loginEvent.getConnection().getAddress().getAddress().getHostAddress();
        playerName = loginEvent.getConnection().getName();
        playerFile = new FileHelper(NoVPNBungee.instance.getDataFolder().getAbsolutePath() + File.separatorChar + "players" + File.separatorChar + playerName + ".yml");

        if(!PluginSettings.useDatabase){
            if(!playerFile.exists()){
                // A whitelisted newcomer gets no lookup and no player file, so the next login
                // takes this branch again.
                if (!NoVPNBungee.whitelist.contains(playerName)) {
                    checkVpn();
                }
            }else{
                try {
                    config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(playerFile.getFile());
                } catch (IOException e1) {
                    System.out.println("[NoVPN] Error on load player file! ["+playerName+"]");
                    e1.printStackTrace();
                    // Checked as on a first login
                    checkVpn();
                    return;
                }

                firstLogin = false;
                country = config.getString("country");
                // The stored address replaces the connecting one so the comparison below can
                // detect a change. It is also the address clearCachedIp removes if a country block
                // fires before that comparison.
                ip = config.getString("ip");
                if(config.getBoolean("mcleaks")){
                    mcleaks = true;
                }
                if(PluginSettings.blockCountries) {
                    if (!NoVPNBungee.whitelist.contains(playerName)) {
                        for (String ctr : PluginSettings.blockedCountries) {
                            if (country.equalsIgnoreCase(ctr)) {
                                clearCachedIp();
                                loginEvent.setCancelled(true);
                                loginEvent.setCancelReason(ChatColor.translateAlternateColorCodes('&', PluginSettings.countryKickMessage));
                                return;
                            }
                        }
                    }
                }

                //Check if the ip of player is all time the same
                if(!ip.equalsIgnoreCase(loginEvent.getConnection().getAddress().getAddress().getHostAddress())){
                    ip = loginEvent.getConnection().getAddress().getAddress().getHostAddress();

                    if (!NoVPNBungee.whitelist.contains(playerName)) {
                        checkVpn();
                    }
                }
            }
        }else{
            playerData.setMap(NoVPNBungee.database.getPlayerData(playerName));
            if(playerData.getMap().size() == 0){
                if (!NoVPNBungee.whitelist.contains(playerName)) {
                    checkVpn();
                }
            }else{
                firstLogin = false;
                // A stored ban cancels the login with the ban message before any other check;
                // applyPunishments sets this field when it bans.
                if(playerData.getString("ban").equals("yes")){
                    clearCachedIp();
                    loginEvent.setCancelled(true);
                    loginEvent.setCancelReason(ChatColor.translateAlternateColorCodes('&', PluginSettings.banMessage));
                    return;
                }
                country = playerData.getString("country");
                ip = playerData.getString("ip");
                if(PluginSettings.blockCountries) {
                    if (!NoVPNBungee.whitelist.contains(playerName)) {
                        for (String ctr : PluginSettings.blockedCountries) {
                            if (country.equalsIgnoreCase(ctr)) {
                                clearCachedIp();
                                loginEvent.setCancelled(true);
                                loginEvent.setCancelReason(ChatColor.translateAlternateColorCodes('&', PluginSettings.countryKickMessage));
                                return;
                            }
                        }
                    }
                }

                //Check if the ip of player is all time the same
                if(!ip.equalsIgnoreCase(loginEvent.getConnection().getAddress().getAddress().getHostAddress())){
                    ip = loginEvent.getConnection().getAddress().getAddress().getHostAddress();

                    if (!NoVPNBungee.whitelist.contains(playerName)) {
                        checkVpn();
                    }
                }
            }
        }
    }

    /**
     * Removes whichever address ip holds at the moment of the call from NoVPNBungee.cachedIps.
     */
    public void clearCachedIp(){
        NoVPNBungee.cachedIps.remove(ip);
    }

    public void checkMcLeaks(ProxiedPlayer p){
        String id = p.getUniqueId().toString();
        // With resolveUuidByName set, the id comes from a name lookup instead of the connection's
        // UUID. An empty id counts as not flagged and ends further lookups for this handler.
        if (PluginSettings.resolveUuidByName){
            id = NameFormatter.getUuid(p.getName());
        }

        if(id.length() == 0){
            firstLogin = false;
            mcleaks = false;
            return;
        }

        if(firstLogin) {
            // Cleared before the request so the lookup runs at most once per handler, even when
            // the response is "Bad" and nothing is stored.
            firstLogin = false;

            String response = PlayerInfoUtil.fetchUrl(Endpoints.HTTP_ROOT + Endpoints.ENDPOINT_FR_2052 + "/api/mcleaks/" + id);
            if(response.equalsIgnoreCase("Bad")){
                System.out.println("[NoVPN] Bad request please contact developer");
                return;
            }
            // The flag is found by substring match on the response text, so any other reply leaves
            // mcleaks unchanged.
            if(response.contains("\"mcleaks\": \"true\"")){
                mcleaks = true;
            }

            if(PluginSettings.useDatabase){
                NoVPNBungee.database.updateField(playerName,mcleaks,"mcleaks");
            }else if(config != null){ // no player file: the lookup failed, the flag stays in this session
                config.set("mcleaks",mcleaks);
                try {
                    ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, playerFile.getFile());
                } catch (IOException e1) {
                    System.out.println("[NoVPN] Error on save player file! ["+playerName+"]");
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Queries the remote API for the current ip, with BlacklistChecker.response appended to the
     * path, and expects a reply of the form flag;country;... Because fetchUrl turns failures into
     * a fallback of that form, a network error still yields a non-VPN result with country "N/F".
     */
    public void checkVpn() {
        String result = PlayerInfoUtil.fetchUrl(Endpoints.HTTP_ROOT+ Endpoints.ENDPOINT_FR_2052+"/api/"+ip+"/nothing/"+ BlacklistChecker.response);
        if(result.equalsIgnoreCase("Bad")){
            System.out.println("[NoVPN] Bad request please contact developer");
            return;
        }

        //Check if the ip is invalid
        if(result.contains("invalid")){
            NoVPNBungee.keyInvalid = true;
            NoVPNBungee.needsRecheck = true;
            result = "N;N/F;false";
        }
        // Response is "vpnFlag;country;..."
        String vpnFlag = result.split(";")[0];
        country = result.split(";")[1];

        // "Y" is tested before "N", so a flag holding both counts as VPN; a flag holding neither
        // leaves vpn at its current value.
        if(vpnFlag.contains("Y")){
            setVpn(true);
            if (PluginSettings.blacklistVpnIps){
                // The address goes into the in-memory blacklist only; it reaches blacklist.yml
                // when Blacklist.save runs.
                NoVPNBungee.blacklist.add(getIp());
            }
            //if i setted true in config that i want to execute command
            if (PluginSettings.firewallEnabled) {
                try {
                    // Runs the configured command as an OS process with %ip% replaced by the
                    // current address; a failure to start it is only logged.
                    Runtime.getRuntime().exec(PluginSettings.firewallCommand.replace("%ip%", ip));
                } catch (IOException e1) {
                    System.out.println("[Error] NoVPN during execute firewall command! bgc");
                    e1.printStackTrace();
                }
            }
            // A true result means the event was cancelled, so no record is stored and the next
            // login looks the player up again.
            if (applyPunishments()){
                return;
            }
        }else if(vpnFlag.contains("N")){
            setVpn(false);
        }
        // Country blocking applies to VPN and non-VPN results alike, unless the name is
        // whitelisted.
        if(PluginSettings.blockCountries && !NoVPNBungee.whitelist.contains(playerName)) {
            for (String ctr : PluginSettings.blockedCountries) {
                if (country.equalsIgnoreCase(ctr)) {
                    clearCachedIp();
                    loginEvent.setCancelled(true);
                    loginEvent.setCancelReason(ChatColor.translateAlternateColorCodes('&', PluginSettings.countryKickMessage));
                    return;
                }
            }
        }

        if(PluginSettings.useDatabase){
            // Only an allowed login stores a row, with mcleaks "false" and ban "no"; reloading
            // playerData afterwards keeps it in step with the database.
            if(!loginEvent.isCancelled()) {
                if(this.vpn) {
                    NoVPNBungee.database.addPlayer(playerName, ip, "Y", country, "false", "no");
                }else{
                    NoVPNBungee.database.addPlayer(playerName, ip, "N", country, "false", "no");
                }
                playerData.setMap(NoVPNBungee.database.getPlayerData(playerName));
            }
        }else{
            if(!loginEvent.isCancelled()) {
                // The file is written as YAML text, e.g. ip: '<address>', vpn: 'N', country:
                // '<country>', mcleaks: false. It is then parsed back into config so checkMcLeaks
                // can update and save it.
                playerFile.createFile();
                if(this.vpn) {
                    playerFile.writeText("ip: '" + getIp() + "'\nvpn: 'Y'\ncountry: '" + country + "'\nmcleaks: false");
                }else{
                    playerFile.writeText("ip: '" + getIp() + "'\nvpn: 'N'\ncountry: '" + country + "'\nmcleaks: false");
                }
                try {
                    this.config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(playerFile.getFile());
                } catch (IOException e1) {
                    System.out.println("[NoVPN] Error on load player file 2! ["+playerName+"]");
                    e1.printStackTrace();
                }


            }
        }
    }

    /**
     * Returns true when the login was cancelled. Whitelisted names get no punishment here.
     * Otherwise, staff holding the alert permission are told first, whatever follows. Ban then
     * takes priority over kick, and with neither enabled the player may still join.
     */
    public boolean applyPunishments() {

        if (NoVPNBungee.whitelist.contains(playerName)) {
            return false;
        }

        if (PluginSettings.alertStaff) {
                for(ProxiedPlayer pp : NoVPNBungee.instance.getProxy().getPlayers()){
                    if(pp.hasPermission(PluginSettings.alertPermission)){
                        pp.sendMessage(ChatColor.translateAlternateColorCodes('&',PluginSettings.alertMessage
                            .replace("%player%",playerName)
                                    .replace("%IP%",ip)));
                    }
                }
        }
        if (PluginSettings.banVpn) {
            this.clearCachedIp();
            loginEvent.setCancelled(true);
            loginEvent.setCancelReason(ChatColor.translateAlternateColorCodes('&', PluginSettings.banMessage));
            // The console runs banCommand with %player%, %reason% and %ip% filled in; %reason%
            // gets the raw ban message, without colour translation.
            NoVPNBungee.instance.getProxy().getPluginManager().dispatchCommand(NoVPNBungee.instance.getProxy().getConsole(), PluginSettings.banCommand.replace("%player%", playerName).replace("%reason%", PluginSettings.banMessage).replace("%ip%", ip));
            if (PluginSettings.useDatabase) {
                NoVPNBungee.database.updateField(playerName, "yes", "ban");
            }
            return true;
        } else if (PluginSettings.kickVpn) {
            this.clearCachedIp();
            loginEvent.setCancelled(true);
            loginEvent.setCancelReason(ChatColor.translateAlternateColorCodes('&', PluginSettings.kickMessage));
            return true;
        }
        return false;
    }



    public String getIp(){
        return ip;
    }

    public boolean isVpn() {
        return vpn;
    }

    public boolean isMcLeaks() {
        return mcleaks;
    }

    public void setVpn(boolean vpn) {
        this.vpn = vpn;
    }

    public String getCountry(){
        return country;
    }


    public String getPlayerName(){
        return playerName;
    }

}
