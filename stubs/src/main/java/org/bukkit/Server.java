// Stand-in for the Bukkit/Spigot server (Minecraft's server is not served by any registry): players, one world,
// a tick-driven scheduler and commands, with everything sent to players, the console or the broadcast printed.
package org.bukkit;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class Server {
    /** Every line printed, colour codes stripped, in order. */
    public final List<String> output = new CopyOnWriteArrayList<>();
    private final File folder;
    private final boolean onlineMode;
    private final Logger logger = Logger.getAnonymousLogger();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<World> worlds = List.of(new World(this, "world"));
    private final PluginManager pluginManager = new PluginManager(this);
    private final Scheduler scheduler = new Scheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        public void sendMessage(String message) {
            print(message);
        }

        public boolean isOp() {
            return true;
        }

        public boolean hasPermission(String permission) {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    };
    private long currentTick;
    private boolean running = true;

    /** Reads online-mode from server.properties in the folder (true when absent) and becomes Bukkit's server. */
    public Server(File folder) throws IOException {
        this.folder = folder;
        Properties properties = new Properties();
        File file = new File(folder, "server.properties");
        if (file.exists()) {
            try (Reader in = new FileReader(file)) {
                properties.load(in);
            }
        }
        onlineMode = Boolean.parseBoolean(properties.getProperty("online-mode", "true"));
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                String name = record.getLoggerName() == null ? "" : "[" + record.getLoggerName() + "] ";
                print("[" + record.getLevel() + "] " + name + record.getMessage()
                        + (record.getThrown() == null ? "" : " " + record.getThrown()));
            }

            public void flush() {
            }

            public void close() {
            }
        });
        Bukkit.setServer(this);
    }

    public void print(String line) {
        line = line.replaceAll(ChatColor.COLOR_CHAR + ".", "");
        output.add(line);
        System.out.println(line);
    }

    public File getPluginsFolder() {
        return new File(folder, "plugins");
    }

    public Player join(String name, boolean op) {
        Player player = new Player(this, name, op);
        players.put(name, player);
        print(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /**
     * Removes the player and prints the reason but fires no PlayerKickEvent, unlike Bukkit, where
     * plug-ins can see and cancel a kick.
     */
    public void kick(Player player, String reason) {
        players.remove(player.getName());
        print(player.getName() + " was kicked: " + reason);
    }

    /** One server tick: runs every task that is due. */
    public void tick() {
        currentTick++;
        scheduler.runDue();
    }

    public boolean isRunning() {
        return running;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = pluginManager.getCommand(words[0]);
        if (command != null) {
            // Calls the executor with no check of the command's plugin.yml permission and ignores
            // what it returns. Bukkit sends the usage text when an executor returns false.
            command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
            return true;
        }
        if (words[0].equals("stop")) {
            shutdown();
            return true;
        }
        sender.sendMessage("Unknown command: " + words[0]);
        return false;
    }

    public void broadcastMessage(String message) {
        print("[Broadcast] " + message);
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public boolean getOnlineMode() {
        return onlineMode;
    }

    public String getName() {
        return "StandInServer";
    }

    public String getVersion() {
        return "stand-in";
    }

    public String getBukkitVersion() {
        return "stand-in";
    }

    /**
     * Only clears the running flag and prints. Bukkit's shutdown also disables every plug-in and
     * calls its onDisable, which never happens here.
     */
    public void shutdown() {
        if (running) {
            running = false;
            print("Stopping the server");
        }
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        /**
         * Stops like shutdown, under another message. Spigot's restart runs its configured restart
         * script when one exists.
         */
        public void restart() {
            if (running) {
                running = false;
                print("Restarting the server");
            }
        }
    }

    /** Delays and periods are in ticks; a task runs on the first tick at or after it is due. */
    private class Scheduler implements BukkitScheduler {
        private final List<Task> tasks = new CopyOnWriteArrayList<>();
        private int lastId;

        private synchronized Task schedule(Plugin owner, Runnable body, long delay, long period) {
            Task task = new Task(++lastId, owner, body, currentTick + Math.max(delay, 1), period);
            tasks.add(task);
            return task;
        }

        void runDue() {
            for (Task task : tasks) {
                if (!running || !tasks.contains(task) || task.due > currentTick) {
                    continue;
                }
                if (task.period < 0) {
                    tasks.remove(task);
                } else {
                    task.due = currentTick + Math.max(task.period, 1);
                }
                try {
                    task.body.run();
                } catch (RuntimeException e) {
                    logger.log(Level.WARNING, "Task " + task.id + " threw an exception", e);
                }
            }
        }

        public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
            return schedule(plugin, task, delay, -1).id;
        }

        public BukkitTask runTask(Plugin plugin, Runnable task) {
            return schedule(plugin, task, 0, -1);
        }

        public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
            return schedule(plugin, task, delay, period);
        }

        public void cancelTask(int taskId) {
            tasks.removeIf(task -> task.id == taskId);
        }

        public void cancelTasks(Plugin plugin) {
            tasks.removeIf(task -> task.owner == plugin);
        }
    }

    private static class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable body;
        final long period;
        long due;

        Task(int id, Plugin owner, Runnable body, long due, long period) {
            this.id = id;
            this.owner = owner;
            this.body = body;
            this.due = due;
            this.period = period;
        }

        public int getTaskId() {
            return id;
        }
    }
}
