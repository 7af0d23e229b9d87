/*
 * Handles the srw command for players who are op or hold serverrestartwarning.srw, and refuses
 * console senders. With no arguments it reads the delay and prefix from the plugin config,
 * broadcasts a countdown notice and schedules the console to dispatch restart after that delay.
 * With -s it schedules restart after two seconds.
 */
package co.uk.veldaro.srw.commands;

import co.uk.veldaro.srw.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

public class ServerRestartCommand implements CommandExecutor {

    /**
     * Supplies the config read on each command and owns every task scheduled here.
     */
    private Main plugin;

    public ServerRestartCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String args[]) {
        if (sender instanceof Player) {
            Player p = (Player) sender;
            ConsoleCommandSender ccs = Bukkit.getConsoleSender();

            // These values are read on each invocation rather than cached in this class.
            Integer seconds = plugin.getConfig().getInt("server-restart-time");
            String prefix = plugin.getConfig().getString("prefix");
            String noPermission = plugin.getConfig().getString("no-permission");
            // A 90 second setting gives 1800 ticks.
            Integer ticks = (seconds * 20); // 20 ticks = 1 second

            if (cmd.getName().equalsIgnoreCase("srw")) { //Perform this only if SRW command is executed.

                // Ops pass even without the permission node.
                if (p.isOp() || p.hasPermission("serverrestartwarning.srw")) {

                    if (args.length == 0) {
                        p.sendMessage(" ");
                        p.sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "Server is now restarting non-forcibly." + ChatColor.GRAY + "" + ChatColor.ITALIC + " The server will restart in " + seconds + " second(s)");
                        p.sendMessage(" ");

                        try {
                            // Integer division means 90 seconds is announced as 1 minute, while
                            // the restart still waits the full 1800 ticks; this branch sends no
                            // half-time notice.
                            if (seconds >= 60) {
                                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', prefix) + ("This server will be restarting in " + (seconds / 60) + " minute(s)."));

                                Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                    public void run() {
                                        plugin.getServer().dispatchCommand(ccs, "restart");
                                    }
                                }, ticks);
                            } else if (seconds < 60) {

                                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', prefix) + ("This server will be restarting in " + seconds + " second(s)."));
                                // The notice fires at ticks / 2, so 30 seconds waits 300 ticks and
                                // announces 15. Odd values truncate: 45 seconds waits 450 ticks
                                // and announces 22.
                                if (plugin.getConfig().getBoolean("half-time-broadcast") == true) {
                                    Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                        public void run() {
                                            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', prefix) + ("This server will be restarting in " + (seconds / 2) + " second(s)."));
                                        }
                                    }, ticks / 2);
                                }

                                Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                                    public void run() {
                                        // The restart is dispatched as the console, so the
                                        // player's own permissions do not limit it.
                                        plugin.getServer().dispatchCommand(ccs, "restart");
                                    }
                                }, ticks);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (args[0].equals("-s")) {

                        // This path skips the configured delay and the broadcast, and 40 ticks is
                        // the fixed two-second wait. Any argument other than -s does nothing.
                        p.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "Server is now restarting forcefully. Hard restart's may cause issues." + ChatColor.GRAY + "" + ChatColor.ITALIC + " (Waiting 2 seconds before restart)");
                        
                        Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                            public void run() {
                                plugin.getServer().dispatchCommand(ccs, "restart");
                            }
                        }, 40L);
                    }

                } else {
                    // The configured text is colour-translated with & codes, like the prefix.
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', noPermission));
                }
            }
        } else {
            sender.sendMessage(ChatColor.RED + "You must be a player to use this command.");
        }
        // Returning true means Bukkit never shows the usage message, even to refused senders.
        return true;
    }
}
