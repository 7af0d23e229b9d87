// Stand-in for the outside Updater class (not served by any registry): reads the project's file list from the
// address in the system property updater.url followed by the project id, one download link a line with the newest
// last, and saves the newest file in the server's update folder under the plug-in file's name.
package net.gravitydevelopment.updater;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class Updater {

    public enum UpdateType {
        NO_VERSION_CHECK
    }

    public Updater(Plugin plugin, int id, File file, UpdateType type, boolean announce) {
        Logger log = plugin.getLogger();
        String source = System.getProperty("updater.url");
        if (source == null) {
            log.warning("No update source is set (updater.url); nothing was downloaded.");
            return;
        }
        try {
            List<String> links;
            try (InputStream in = URI.create(source + id).toURL().openStream()) {
                links = new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().filter(line -> !line.isBlank()).toList();
            }
            String newest = links.get(links.size() - 1).trim();
            File target = new File(new File(plugin.getDataFolder().getParentFile(), "update"), file.getName());
            target.getParentFile().mkdirs();
            try (InputStream in = URI.create(newest).toURL().openStream()) {
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            if (announce) {
                log.info("Downloaded " + newest + " to " + target.getPath());
            }
        } catch (IOException | RuntimeException e) {
            log.warning("The update for project " + id + " could not be downloaded: " + e);
        }
    }
}
