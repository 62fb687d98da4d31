/*
 * Checks that the constants the plugin builds its API requests and command placeholders from
 * resolve to the expected text. It reads BlacklistChecker fields directly and passes enum constant
 * names through UrlDecoder.decode.
 */
package com.jalrelin.novpn.fr;

import com.jalrelin.novpn.fr.bukkit.settings.SubCommand;
import com.jalrelin.novpn.fr.endpoint.ApiEndpoint;
import com.jalrelin.novpn.fr.endpoint.UrlDecoder;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

// The API addresses, the digest and the command placeholders are written as decoded constant names
public class ApiAddressTest {

    @Test
    public void constantNamesDecodeToWhatTheCodeNeeds() {
        // BlacklistChecker is referenced without an import, so it has to live in this same
        // package.
        assertEquals("http://api.mcalts.fr:2052/check/", BlacklistChecker.checkUrl);
        assertEquals("http://api.mcalts.fr:2052/keycreator/", BlacklistChecker.keyUrl);
        assertEquals("Fkzodna4d98az4c9sqdDainqd4981", BlacklistChecker.suffix);
        assertEquals("http://api.mcalts.fr:2052/pluginv", UrlDecoder.decode(ApiEndpoint.httpZZXZ3ZZXZ4ZZXZ4apiZZXZ2mcaltsZZXZ2frZZXZ32052ZZXZ4pluginv.name()));
        // A constant name can't start with a digit, so this one carries a leading underscore that
        // decode strips.
        assertEquals("1.11.8", UrlDecoder.decode(ApiEndpoint._1ZZXZ211ZZXZ28.name()));
        // 64 characters is 32 bytes written as two hex digits each.
        assertEquals(64, BlacklistChecker.hash("x").length()); // SHA-256
        assertEquals("%player%", UrlDecoder.decode(SubCommand.ZZXZ7playerZZXZ7.name()));
        assertEquals("%IP%", UrlDecoder.decode(SubCommand.ZZXZ7IPZZXZ7.name()));
    }
}
