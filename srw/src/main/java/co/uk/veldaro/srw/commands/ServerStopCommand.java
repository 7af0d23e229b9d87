/*
 * Handles the ssw command, which follows the restart flow but stops the server. The delay comes
 * from timers.server-shutdown-time or from the argument after -o, in seconds. A broadcast
 * announces it, and a synchronous task saves the invoking player's world and calls Bukkit's
 * shutdown. There is no forced variant, auto-kick or half-time broadcast, and logging goes through
 * Bukkit's server logger rather than the plugin's.
 */
package co.uk.veldaro.srw.commands;

import co.uk.veldaro.srw.Main;
import co.uk.veldaro.srw.util.IntChecker;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ServerStopCommand implements CommandExecutor {

    private Main plugin;

    public ServerStopCommand(Main instance) {
        plugin = instance;
    }

    /**
     * Any player sender gets true; a first argument other than -o falls through with no reply.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The scheduled tasks save the sender's world, so only players are accepted; false makes
        // Bukkit print the usage.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "You must be a player to use this command.");
            return false;
        }
        final Player p = (Player) sender;
        Logger log = Bukkit.getLogger();
        // A missing key reads as 0, giving a zero-tick delay; 120 seconds becomes 2400 ticks.
        Integer seconds = plugin.getConfig().getInt("timers.server-shutdown-time");
        String prefix = plugin.getConfig().getString("prefix");
        final Integer ticks = seconds * 20;
        String noPermission = plugin.getConfig().getString("messages.no-permission");

        if (cmd.getName().equalsIgnoreCase("ssw")) {
            // Operators or holders of serverrestartwarning.ssw may run it; others get the
            // configured no-permission text.
            if (!p.isOp() && !p.hasPermission("serverrestartwarning.ssw")) {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', noPermission));
            } else if (args.length == 0) {
                p.sendMessage(" ");
                p.sendMessage(ChatColor.BLUE + "" + ChatColor.BOLD + "Server is now shutting down non-forcibly. "
                        + ChatColor.GRAY + "" + ChatColor.ITALIC + " The server will shutdown in " + seconds + " second(s)");
                p.sendMessage(" ");
                try {
                    // Minutes are floored, so 150 seconds is announced as 2 minute(s); here the
                    // prefix is joined with no separating space, unlike srw.
                    if (seconds >= 60) {
                        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', prefix) + "This server will be shutting down in " + seconds / 60 + " minute(s).");
                        Bukkit.getScheduler().scheduleSyncDelayedTask(this.plugin, new Runnable() {
                            public void run() {
                                // In this branch shutdown is called before the world save, the
                                // reverse order of the other two scheduled tasks in this method.
                                Bukkit.getServer().shutdown();
                                World w = p.getWorld();
                                w.save();
                            }
                        }, ticks);

                    } else if (seconds < 60) {
                        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', prefix) + "This server will be shutting down in " + seconds + " second(s).");
                        Bukkit.getScheduler().scheduleSyncDelayedTask(this.plugin, new Runnable() {
                            public void run() {
                                World w = p.getWorld();
                                w.save();
                                Bukkit.getServer().shutdown();
                            }
                        }, ticks);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (args[0].equalsIgnoreCase("-o")) {
                // The override needs a second argument that IntChecker.isInt accepts; a bare -o or
                // a rejected value prints the usage lines instead.
                if (args.length > 1 && IntChecker.isInt(args[1])) {
                    p.sendMessage(" ");
                    p.sendMessage(ChatColor.RED + "Overriding configuration file & using the time you specified.");
                    p.sendMessage(" ");
                    log.log(Level.SEVERE, p.getName()
                            + " started the ServerRestartWarning process. This can be cancelled.");
                    if (Integer.parseInt(args[1]) >= 60) {
                        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', prefix) + "This server will be restarting in "
                                + Integer.parseInt(args[1]) / 60 + " minute(s).");
                    } else {
                        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', prefix) + "This server will be restarting in "
                                + Integer.parseInt(args[1]) + " second(s).");
                    }
                    // Delay is the parsed seconds times 20, so -o 30 waits 600 ticks before saving
                    // and shutting down.
                    Bukkit.getScheduler().scheduleSyncDelayedTask(this.plugin, new Runnable() {
                        public void run() {
                            World w = p.getWorld();
                            w.save();
                            Bukkit.getServer().shutdown();
                        }
                    }, Integer.parseInt(args[1]) * 20);
                } else {
                    p.sendMessage(ChatColor.RED + "" + ChatColor.ITALIC + "                 ServerRestartWarning Help");
                    p.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "USAGE: " + ChatColor.WHITE + "/ssw -o [time in seconds]");
                    p.sendMessage(" ");
                }

            }
        }
        return true;
    }
}
