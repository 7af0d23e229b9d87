// Stand-in host for the Bukkit/Spigot server: loads every jar in plugins/ of the working folder, ticks 20 times a
// second and reads console lines: "join NAME [op]", "NAME /COMMAND ARGS", or a console command. Ends on stop or restart.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

import org.bukkit.entity.Player;

public class StandInServer {

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        File[] jars = server.getPluginsFolder().listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.getPluginManager().loadPlugin(jar, new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
        }
        Queue<String> lines = new ConcurrentLinkedQueue<>();
        Thread console = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add));
        console.setDaemon(true);
        console.start();
        while (server.isRunning()) {
            long start = System.currentTimeMillis();
            for (String line; (line = lines.poll()) != null && server.isRunning(); ) {
                try {
                    handle(server, line.trim());
                } catch (RuntimeException e) {
                    server.getLogger().log(Level.SEVERE, "Could not run: " + line, e);
                }
            }
            server.tick();
            Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - start)));
        }
        System.exit(0);
    }

    private static void handle(Server server, String line) {
        String[] words = line.split("\\s+", 2);
        if (line.isEmpty()) {
            return;
        }
        // join is understood only by this host. A Bukkit console has no such command, since
        // players join over the network.
        if (words[0].equals("join") && words.length > 1) {
            String[] join = words[1].split("\\s+");
            server.join(join[0], join.length > 1 && join[1].equals("op"));
        } else if (words.length > 1 && words[1].startsWith("/")) {
            Player player = server.getPlayer(words[0]);
            if (player == null) {
                server.print("No player named " + words[0] + " is online.");
            } else {
                server.dispatchCommand(player, words[1].substring(1));
            }
        } else {
            server.dispatchCommand(server.getConsoleSender(), line);
        }
    }
}
