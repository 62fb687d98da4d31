package com.jalrelin.novpn.fr.endpoint;

public class UrlDecoder {

    // Constant names hold addresses: ZZXZ2 is '.', ZZXZ3 ':', ZZXZ4 '/', ZZXZ6 '-', ZZXZ7 '%'; a leading '_' lets a name start with a digit
    public static String decode(String name) {
        if (name.startsWith("_")) name = name.substring(1);
        return name.replace("ZZXZ2", ".").replace("ZZXZ3", ":").replace("ZZXZ4", "/").replace("ZZXZ6", "-").replace("ZZXZ7", "%");
    }
}
