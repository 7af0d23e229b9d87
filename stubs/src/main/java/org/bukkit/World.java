// Stand-in for the Bukkit server API: a world that only has a name and can be saved.
package org.bukkit;

public class World {
    private final Server server;
    private final String name;

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Writes nothing to disk, unlike Bukkit's World.save.
     */
    public void save() {
        server.print("Saved the world " + name);
    }
}
