/*
 * Builds chat text from config entries with '&' colour codes translated; the constructor stores
 * the plugin statically, and both static methods need it to have run first.
 */
package co.uk.veldaro.srw.util;

import co.uk.veldaro.srw.Main;

import net.md_5.bungee.api.ChatColor;

public class Utils {
    private static Main plugin;

    public Utils (Main plugin) {
        Utils.plugin = plugin;
    }

    public static String getMessage(String message, Boolean includePrefix) {
        if (includePrefix) {
            // The prefix goes directly in front of the message with no separator.
            return ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix") + (plugin.getConfig().getString("messages." + message)));
        } else {
            return ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages." + message));
        }
    }

    public static String getPrefix() {
        return ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix"));
    }
}
