// Stand-in for the Bukkit server API: a player connected to the stand-in Server; ops hold every permission.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final boolean op;

    public Player(Server server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public World getWorld() {
        return server.getWorlds().get(0);
    }

    public void kickPlayer(String message) {
        server.kick(this, message);
    }

    public boolean isOp() {
        return op;
    }

    /**
     * Any permission follows the op flag alone. Bukkit also grants a non-op any permission
     * registered with a default of true.
     */
    public boolean hasPermission(String permission) {
        return op;
    }

    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }
}
