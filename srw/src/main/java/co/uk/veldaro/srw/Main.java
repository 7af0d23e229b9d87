/*
 * Sets the plugin up when it is enabled: binds the /srw and /ssw executors, builds the join
 * listener and the static message helper, writes the default config if there is none, and then
 * acts on the metrics, auto-update and online-mode settings. These flags are read only here, so a
 * change takes effect on the next enable.
 */
package co.uk.veldaro.srw;

import co.uk.veldaro.srw.commands.ServerRestartWarningCommands;
import co.uk.veldaro.srw.commands.ServerRestartWarningCommands2;
import co.uk.veldaro.srw.events.JoinEvent;
import co.uk.veldaro.srw.util.Utils;

import net.gravitydevelopment.updater.Updater;

import org.bstats.bukkit.Metrics;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    @Override
    public void onEnable() {
        getCommand("srw").setExecutor(new ServerRestartWarningCommands2(this));
        getCommand("ssw").setExecutor(new ServerRestartWarningCommands(this));

        new JoinEvent(this);
        // Utils keeps this plugin in a static field, so this must run before any command calls
        // Utils.getMessage.
        new Utils(this);

        // Writes the bundled config.yml only when the data folder has none; the flags below are
        // read after this.
        saveDefaultConfig();
        if (getConfig().getBoolean("metrics")) {
            int pluginId = 2767;
            new Metrics(this, pluginId);
        }

        if (getConfig().getBoolean("auto-update")) {
            new Updater(this, 287585, this.getFile(), Updater.UpdateType.NO_VERSION_CHECK, true);
        } else {
            ConsoleCommandSender ccs = Bukkit.getConsoleSender();
            ccs.sendMessage(ChatColor.RED + "You must change 'false' to 'true' to enable automatic updates!");
        }

        if (!getServer().getOnlineMode()) {
            getServer().getConsoleSender().sendMessage(ChatColor.RED + "We advise using your server in online mode. This will increase the likelihood of your server being protected. Although we do-not limit our plugins features because of this, BlueHarbor may do this in the future. - Thanks for your co-operation in helping Spigot/Bukkit to become anti-piracy-like. :)");

        }

    }
}
