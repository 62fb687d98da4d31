// Stand-in for the Bukkit API that the server provides: only what NoVPN calls.
package org.bukkit;

public enum ChatColor {
    RED('c');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return textToTranslate.replaceAll(altColorChar + "(?=[0-9A-FK-ORa-fk-or])", "\u00a7");
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
