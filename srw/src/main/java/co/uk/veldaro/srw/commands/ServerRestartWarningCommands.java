/*
 * Handles /ssw, a confirmed shutdown driven by a countdown. A player who is not op needs the
 * serverrestartwarning.ssw permission. The first bare /ssw only records the player's UUID in
 * confirmation. A second one starts a once-per-second task that broadcasts warnings at the
 * configured points, saves worlds, may kick everyone and then shuts the server down. /ssw cancel
 * stops every task this plugin has scheduled, which includes a running /srw countdown.
 */
package co.uk.veldaro.srw.commands;

import co.uk.veldaro.srw.Main;
import co.uk.veldaro.srw.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class ServerRestartWarningCommands implements CommandExecutor {
    private Main plugin;

    public ServerRestartWarningCommands(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * UUIDs of players who sent a bare /ssw and have not yet confirmed it; an entry stays until
     * that player sends /ssw again. The list belongs to this executor, so it is separate from the
     * one for /srw.
     */
    public List<UUID> confirmation = new ArrayList<>();

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if(!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "You must be a player to use this command.");
            // Returning false also makes Bukkit show the command's usage text.
            return false;
        }

        if(cmd.getName().equalsIgnoreCase("ssw")) {

            Player p = (Player) sender;
            Logger log = Bukkit.getLogger();
            // Read once when the command runs, while the warning list, save settings and auto-kick
            // flag are read again on every tick.
            Integer seconds = plugin.getConfig().getInt("timers.server-shutdown-time");

            if (args.length == 0) {

                // Ops skip the permission check.
                if (!p.isOp()) {
                    if (!p.hasPermission("serverrestartwarning.ssw")) {
                        p.sendMessage(Utils.getMessage("permission", true));
                        return false;
                    }
                }
                if (confirmation.contains(p.getUniqueId())) {
                    // The UUID is removed before the countdown starts, so a third /ssw asks for
                    // confirmation again instead of starting a second countdown.
                    confirmation.remove(p.getUniqueId());

                    Bukkit.broadcastMessage(Utils.getMessage("warning", true).replace("{STATE}", Utils.getMessage("state.stopped", false)).replace("{SECONDS}", seconds.toString()));

                    // Runs on the main thread with no delay and then every 20 ticks, so the very
                    // first run already counts as elapsed = 1.
                    new BukkitRunnable() {
                        // seconds elapsed in this countdown; each countdown keeps its own
                        int elapsed = 0;

                        @Override
                        public void run() {

                            elapsed++;

                            // Each entry is seconds-before-shutdown; with seconds = 60, entry "10"
                            // fires when elapsed reaches 50. A non-numeric entry throws
                            // NumberFormatException every tick.
                            for (String entry : plugin.getConfig().getStringList("frequencies")){
                                // elapsed is an int, so the sum is an int and the Integer seconds
                                // is unboxed for a numeric comparison.
                                if (elapsed + Integer.valueOf(entry) == seconds) {
                                    Bukkit.broadcastMessage(Utils.getMessage("warning", true).replace("{SECONDS}", entry).replace("{STATE}", Utils.getMessage("state.stopped", false)));
                                }
                            }

                            if (plugin.getConfig().getBoolean("save-world-settings.save-world")) {
                                // Saves once, interval seconds before the end; with seconds = 60
                                // and interval 5, at elapsed = 55.
                                if (elapsed + plugin.getConfig().getInt("save-world-settings.interval") == seconds) {
                                    for (World w : Bukkit.getWorlds()) {
                                        w.save();
                                        log.log(Level.INFO, "[ServerRestartWarning] (" + w.getName() + ") has been saved.");
                                    }
                                }
                            }

                            // A countdown of zero seconds or below is never matched since elapsed
                            // starts at 1, so the task keeps running until cancelled.
                            if (elapsed == seconds) {
                                if (plugin.getConfig().getBoolean("auto-kick")) {
                                    for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                                        onlinePlayer.kickPlayer(Utils.getMessage("kick", false).replace("{STATE}", Utils.getMessage("state.stopped", false)));
                                    }
                                }
                                // Cancelling first stops the timer from running again while the
                                // shutdown proceeds.
                                Bukkit.getServer().getScheduler().cancelTask(this.getTaskId());
                                Bukkit.getServer().shutdown();
                                elapsed = 0;
                            }
                        }
                    }.runTaskTimer(plugin, 0L, 20L);
                } else {
                    confirmation.add(p.getUniqueId());
                    p.sendMessage(Utils.getMessage("confirmation", true).replace("{COMMAND}", "/ssw"));
                }
            } else {
                // Any argument other than cancel falls through and returns true with no reply.
                if (args[0].equalsIgnoreCase("cancel")) {
                    if (!p.isOp()) {
                        if (!p.hasPermission("serverrestartwarning.cancel")) {
                            p.sendMessage(Utils.getMessage("permission", true));
                            return false;
                        }
                    }
                    p.sendMessage(Utils.getMessage("cancelled", true));
                    // Cancels all of this plugin's scheduled tasks, not only this countdown.
                    // Entries in confirmation are left in place.
                    Bukkit.getServer().getScheduler().cancelTasks(plugin);
                }
            }
        }
        return true;
    }
}
