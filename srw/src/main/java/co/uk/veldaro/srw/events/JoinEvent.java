/*
 * Bukkit listener that reacts to each player joining: when join messages are enabled it broadcasts
 * a notice to everyone if the joiner has one fixed name. When developer debug is on, that same
 * player is privately sent the on/off state of three config flags and the server's Bukkit version.
 * The constructor registers the listener itself, so creating an instance is all that is needed to
 * activate it.
 */
package co.uk.veldaro.srw.events;

import co.uk.veldaro.srw.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinEvent implements Listener {

    Main plugin;

    public JoinEvent(Main plugin) {
        this.plugin = plugin;
        // Each construction registers one more listener, so every instance created handles each
        // join.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * LOW priority runs this before NORMAL-priority handlers of the join event.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerJoinEvent(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        if (plugin.getConfig().getBoolean("enable-join-message")) {
            if (p.getName().equals("ExampleDev")) {
                Bukkit.broadcastMessage(ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "Developer of ServerRestartWarning joined the game!");
            }
        }
        // Checked independently of the broadcast, so the status report can arrive even with join
        // messages off.
        if (plugin.getConfig().getBoolean("developer-debug")) {
            if (p.getName().equals("ExampleDev")) {
                if (plugin.getConfig().getBoolean("auto-update")) {
                    p.sendMessage(ChatColor.GREEN + "Server is running auto-update enabled!");
                } else {
                    p.sendMessage(ChatColor.RED + "Auto-update disabled!");
                }
                if (plugin.getConfig().getBoolean("half-time-broadcast")) {
                    p.sendMessage(ChatColor.GREEN + "Half time broadcast is enabled!");
                } else {
                    p.sendMessage(ChatColor.RED + "Half time broadcast is disabled!");
                }
                if (plugin.getConfig().getBoolean("enable-join-message")) {
                    p.sendMessage(ChatColor.GREEN + "Join message is enabled!");
                } else {
                    p.sendMessage(ChatColor.RED + "Join message is disabled!");
                }
                // Prints the raw Bukkit version string as reported by the running server.
                p.sendMessage(ChatColor.YELLOW + Bukkit.getBukkitVersion());
            }
        }
    }
}
