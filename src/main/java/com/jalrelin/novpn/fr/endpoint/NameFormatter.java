/*
 * Looks up a player's account id by name with one HTTPS request to the Mojang profile API, pulling
 * the id from the JSON reply with a regex rather than a parser.
 */
package com.jalrelin.novpn.fr.endpoint;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NameFormatter {

    // Mojang account id of a player name, "" when it can't be had
    public static String getUuid(String name) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL("https://api.mojang.com/users/profiles/minecraft/" + name).openStream()))) {
            StringBuilder json = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) json.append(line);
            // Only the first "id" of hex digits matches, so the value returned has no dashes.
            Matcher matcher = Pattern.compile("\"id\"\\s*:\\s*\"([0-9a-fA-F]+)\"").matcher(json);
            return matcher.find() ? matcher.group(1) : "";
        } catch (Exception e) {
            return "";
        }
    }
}
