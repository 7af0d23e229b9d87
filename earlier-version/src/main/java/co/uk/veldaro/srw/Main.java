/*
 * Bootstraps the plugin: binds the srw command to a ServerRestartCommand, creates the join
 * listener and writes the default config, then starts the updater or warns the console depending
 * on auto-update.
 */
package co.uk.veldaro.srw;

import co.uk.veldaro.srw.commands.ServerRestartCommand;
import co.uk.veldaro.srw.events.JoinEvent;

import net.gravitydevelopment.updater.Updater;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    @Override
    public void onEnable() {
        getCommand("srw").setExecutor(new ServerRestartCommand(this));
        new JoinEvent(this);
        saveDefaultConfig();

        // This runs after the defaults are saved, so a fresh install reads auto-update from the
        // bundled config.
        if (getConfig().getBoolean("auto-update")) {
            new Updater(this, 287585, this.getFile(), Updater.UpdateType.NO_VERSION_CHECK, true);
        } else {
            ConsoleCommandSender ccs = Bukkit.getConsoleSender();
            ccs.sendMessage(ChatColor.RED+"You must change 'false' to 'true' to enable automatic updates!");
        }
    }

}
