/*
 * Handles the srw and srwc commands for players. srw takes a delay in seconds from the plugin
 * config, or from the argument after -o, and broadcasts the countdown. It then schedules a
 * synchronous task that saves the player's current world and dispatches "restart" as the console.
 * srw -s dispatches the restart after 40 ticks without saving. srwc cancels the tasks registered
 * under this plugin, which stops a pending restart, auto-kick or half-time broadcast. All timing
 * goes through the Bukkit scheduler at 20 ticks per second.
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
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

public class ServerRestartCommand implements CommandExecutor {

    /**
     * Plugin instance that supplies config, logger and server, and that every task here is
     * registered under, which is what srwc's cancelTasks relies on.
     */
    private Main plugin;

    public ServerRestartCommand(Main instance) {
        plugin = instance;
    }

    /**
     * Both srw and srwc route here and the command name picks the branch. Any player sender gets
     * true whatever the outcome, and a first argument other than -s or -o gets no reply.
     */
    public boolean onCommand(final CommandSender sender, Command cmd, String label, String[] args) {
        // Every branch needs a Player for permissions, messages and the world to save; returning
        // false makes Bukkit print the command's usage.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "You must be a player to use this command.");
            return false;
        }
        final Player p = (Player) sender;
        final Logger log = plugin.getLogger();
        // Captured by the scheduled tasks so "restart" runs as the console, not as the player.
        final ConsoleCommandSender ccs = Bukkit.getConsoleSender();
        // A missing key reads as 0, which takes the under-60 branch and schedules the restart with
        // a zero delay.
        final Integer seconds = plugin.getConfig().getInt("timers.server-restart-time");
        String prefix = plugin.getConfig().getString("prefix");
        String noPermission = plugin.getConfig().getString("messages.no-permission");
        // Bukkit schedules in server ticks, 20 per second, so a 300-second timer becomes 6000
        // ticks.
        final Integer ticks = seconds * 20;
        // Auto-kick delay, two seconds short of the restart: 300 seconds gives (6000 / 20 - 2) *
        // 20 = 5960 ticks.
        final Integer kickTicks = (ticks / 20 - 2) * 20;

        if (cmd.getName().equalsIgnoreCase("srw")) {
            // srw is open to operators or holders of serverrestartwarning.srw; anyone else gets
            // the configured no-permission text with & colour codes translated.
            if (!p.isOp() && !p.hasPermission("serverrestartwarning.srw")) {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', noPermission));
            } else if (args.length == 0) {
                log.log(Level.SEVERE, p.getName() + " started the ServerRestartWarning process. This can be cancelled.");
                p.sendMessage(" ");
                p.sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "Server is now restarting non-forcibly." + ChatColor.GRAY
                        + "" + ChatColor.ITALIC + " The server will restart in " + seconds + " second(s)");
                p.sendMessage(" ");
                World w = p.getWorld();
                // Saves the sender's world now, and the scheduled task saves it again just before
                // restarting; only that one world is saved.
                w.save();
                try {
                    // At 60 seconds or more the broadcast floors to whole minutes, so 90 seconds
                    // is announced as 1 minute(s).
                    if (seconds >= 60) {
                        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', prefix) + " " + "This server will be restarting in "
                                + (seconds / 60) + " minute(s).");

                        // Auto-kick is only offered on this branch, so timers under 60 seconds
                        // never kick players before the restart.
                        if (plugin.getConfig().getBoolean("auto-kick")) {
                            Bukkit.getScheduler().scheduleSyncDelayedTask(this.plugin, new Runnable() {
                                // Server kicks all players 2 seconds before
                                // scheduled restart
                                public void run() {
                                    for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                                        // Each online player is looked up again by name before
                                        // being kicked.
                                        Bukkit.getServer().getPlayer(onlinePlayer.getName()).kickPlayer(ChatColor.RED + "Server is restarting.");
                                    }
                                }

                            }, kickTicks);

                        }
                        // The world is read from the player when the task fires, so a world change
                        // during the countdown decides which world gets saved.
                        Bukkit.getScheduler().scheduleSyncDelayedTask(this.plugin, new Runnable() {
                            public void run() {
                                World w = p.getWorld();
                                w.save();
                                plugin.getServer().dispatchCommand(ccs, "restart");
                            }
                        }, ticks);

                    } else if (seconds < 60) {
                        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', prefix) + " "
                                + "This server will be restarting in " + seconds + " second(s).");
                        if (plugin.getConfig().getBoolean("half-time-broadcast")) {
                            // Fires at half the delay and announces seconds / 2 floored. For 45
                            // seconds it fires at 450 ticks (22.5 s) and says 22 second(s).
                            Bukkit.getScheduler().scheduleSyncDelayedTask(this.plugin, new Runnable() {
                                public void run() {
                                    Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', prefix) + " "
                                            + "This server will be restarting in " + seconds / 2 + " second(s).");
                                }

                            }, ticks / 2);
                        }
                        Bukkit.getScheduler().scheduleSyncDelayedTask(this.plugin, new Runnable() {
                            public void run() {
                                World w = p.getWorld();
                                w.save();
                                plugin.getServer().dispatchCommand(ccs, "restart");
                            }
                        }, ticks);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (args[0].equalsIgnoreCase("-s")) {

                p.sendMessage(ChatColor.RED + "" + ChatColor.BOLD
                        + "Server is now restarting forcefully. Hard restart's may cause issues." + ChatColor.GRAY + ""
                        + ChatColor.ITALIC + " (Waiting 2 seconds before restart, the world will not be saved by SRW.)");
                log.log(Level.SEVERE, p.getName()
                        + " started the ServerRestartWarning hard-restart process. This cannot be cancelled.");

                // Fixed 40-tick (2 second) delay that ignores the config timer; this task
                // dispatches restart with no world save.
                Bukkit.getScheduler().scheduleSyncDelayedTask(this.plugin, new Runnable() {
                    public void run() {
                        plugin.getServer().dispatchCommand(ccs, "restart");
                    }
                }, 40L);

            } else if (args[0].equalsIgnoreCase("-o")) {
                // The override needs a second argument that IntChecker.isInt accepts; anything
                // else, including a bare -o, prints the usage lines below.
                if (args.length > 1 && IntChecker.isInt(args[1])) {
                    p.sendMessage(" ");
                    p.sendMessage(ChatColor.RED + "Overriding configuration file & using the time you specified.");
                    p.sendMessage(" ");
                    log.log(Level.SEVERE, p.getName()
                            + " started the ServerRestartWarning process. This can be cancelled.");
                    // Announces minutes or seconds the same way as the config path, but with no
                    // auto-kick or half-time broadcast.
                    if (Integer.parseInt(args[1]) >= 60) {
                        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', prefix) + " "
                                + "This server will be restarting in " + Integer.parseInt(args[1]) / 60 + " minute(s).");
                    } else {
                        Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', prefix) + " "
                                + "This server will be restarting in " + Integer.parseInt(args[1]) + " second(s).");
                    }

                    Bukkit.getScheduler().scheduleSyncDelayedTask(this.plugin, new Runnable() {
                        public void run() {
                            World w = p.getWorld();
                            w.save();

                            plugin.getServer().dispatchCommand(ccs, "restart");
                        }
                    }, Integer.parseInt(args[1]) * 20);
                } else {
                    p.sendMessage(ChatColor.RED + "" + ChatColor.ITALIC
                            + "                 ServerRestartWarning Help");
                    p.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "USAGE: " + ChatColor.WHITE
                            + "/srw -o [time in seconds]");
                    p.sendMessage(" ");

                }

            }
        }

        // Checked separately from srw; a call matches at most one of the two names.
        if (cmd.getName().equalsIgnoreCase("srwc")) {
            // Unlike srw, there is no isOp shortcut here, only the serverrestartwarning.srwc
            // permission.
            if (p.hasPermission("serverrestartwarning.srwc")) {
                // Cancels every pending task registered under the plugin, including auto-kick and
                // half-time broadcasts, not only the restart itself.
                plugin.getServer().getScheduler().cancelTasks(plugin);
                p.sendMessage(" ");
                p.sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD
                        + "Successfully cancelled the ServerRestartWarning Task! " + ChatColor.GRAY + ""
                        + ChatColor.ITALIC + "(A restart will NOT occur).");
                p.sendMessage(" ");
                log.log(Level.WARNING, p.getName()
                        + " cancelled the Server Restart via ServerRestartWarning Cancel Command!");
            } else {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', noPermission));
            }

        }

        return true;
    }

}
