package co.uk.veldaro.srw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads the plug-in into the stand-in server as its runner does, then drives players, commands and ticks.
 */
class ServerRestartWarningTest {
    private static final String ADVICE = "We advise using your server in online mode.";
    private static final String UPDATE_HINT = "You must change 'false' to 'true' to enable automatic updates!";

    /**
     * JUnit gives each test its own empty folder, so config files, the bStats folder and
     * downloaded updates never carry over between tests.
     */
    @TempDir
    File dir;
    Server server;

    /** Starts the server; each setting replaces the line of config.yml with the same key. */
    private void start(String... settings) throws Exception {
        String config = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
        for (String setting : settings) {
            // The key is the text before the first colon, and the pattern is multiline. For
            // "interval: 2", the first line reading "  interval: 5" becomes "  interval: 2", with
            // its leading spaces kept by $1. A key that matches no line leaves the text unchanged,
            // so that setting is silently dropped.
            config = config.replaceFirst("(?m)^(\\s*)" + setting.split(":")[0] + ":.*$", "$1" + setting);
        }
        File dataFolder = new File(dir, "plugins/ServerRestartWarning");
        dataFolder.mkdirs();
        // Written before load, so the plug-in starts with these values. The first test writes
        // nothing here, and the plug-in creates the file itself.
        Files.writeString(new File(dataFolder, "config.yml").toPath(), config);
        load();
    }

    private void load() throws Exception {
        server = new Server(dir);
        // Each call builds a new Server over the same folder. Output and players start empty, but
        // files written by an earlier start are still there, and server.properties is read now, so
        // it must already exist.
        server.getPluginManager().loadPlugin(new File(dir, "plugins/ServerRestartWarning.jar"), getClass().getClassLoader());
    }

    private void ticks(int count) {
        // Stops early once the server has stopped or restarted, because the scheduler runs no task
        // after that anyway.
        for (int i = 0; i < count && server.isRunning(); i++) {
            server.tick();
        }
    }

    private long printed(String text) {
        // Counts lines that contain the text anywhere, so a message matches whatever player name
        // or [Broadcast] prefix comes before it.
        return server.output.stream().filter(line -> line.contains(text)).count();
    }

    @Test
    void startWritesConfigAndPrintsTheUpdateHint() throws Exception {
        load();
        assertTrue(new File(dir, "plugins/ServerRestartWarning/config.yml").isFile());
        assertEquals(1, printed(UPDATE_HINT));
        assertEquals(0, printed(ADVICE), "online mode is the default");
        assertFalse(new File(dir, "plugins/bStats").exists(), "metrics are off by default");
    }

    @Test
    void startWithMetricsOnAnOfflineServer() throws Exception {
        Files.writeString(new File(dir, "server.properties").toPath(), "online-mode=false\n");
        start("metrics: true");
        assertTrue(new File(dir, "plugins/bStats/config.yml").isFile());
        assertEquals(1, printed(ADVICE));
    }

    @Test
    void autoUpdateSavesTheNewestFileOrSaysNoSourceIsSet() throws Exception {
        File files = new File(dir, "files");
        // The folder must exist before toURI is called, so that its URI ends in a slash. The stub
        // Updater appends the project id 287585 to that URI and reads the file as the list of
        // downloads, newest last.
        files.mkdirs();
        Files.writeString(new File(files, "old.jar").toPath(), "old");
        Files.writeString(new File(files, "new.jar").toPath(), "new");
        Files.writeString(new File(files, "287585").toPath(),
                new File(files, "old.jar").toURI() + "\n" + new File(files, "new.jar").toURI() + "\n");
        System.setProperty("updater.url", files.toURI().toString());
        try {
            start("auto-update: true");
        } finally {
            System.clearProperty("updater.url");
        }
        // The stub saved the last listed link, new.jar, under the plug-in file's name in
        // plugins/update.
        assertEquals("new", Files.readString(new File(dir, "plugins/update/ServerRestartWarning.jar").toPath()));
        assertEquals(0, printed(UPDATE_HINT));

        // The property is now cleared, and the new Server's output is empty, so only the fresh
        // warning is counted.
        load();
        assertEquals(1, printed("No update source is set"));
    }

    @Test
    void restartAsksForConfirmationThenCountsDownSavesKicksAndRestarts() throws Exception {
        start("server-restart-time: 5", "interval: 2");
        Player admin = server.join("Admin", true);
        server.join("Bob", false);

        server.dispatchCommand(admin, "srw");
        assertEquals(1, printed("[Admin] [SRW] Type /srw again to confirm."));
        assertEquals(0, printed("[Broadcast]"));

        server.dispatchCommand(admin, "srw");
        assertEquals(1, printed("[Broadcast] [SRW] The server will be restarted in 5 second(s)!"));
        // The test expects the 3, 2 and 1 warnings and the world save within 80 ticks while the
        // server keeps running. The kicks and the restart must then come on the very next tick.
        ticks(80);
        assertTrue(server.isRunning());
        for (String seconds : new String[] {"3", "2", "1"}) {
            assertEquals(1, printed("The server will be restarted in " + seconds + " second(s)!"));
        }
        assertEquals(1, printed("Saved the world world"));
        ticks(1);
        assertEquals(1, printed("Bob was kicked: The server is being restarted."));
        assertEquals(1, printed("Admin was kicked"));
        assertEquals(1, printed("Restarting the server"));
        assertFalse(server.isRunning());
    }

    @Test
    void shutdownEndsInAStopWithTheStoppedState() throws Exception {
        start("server-shutdown-time: 3");
        Player admin = server.join("Admin", true);
        server.dispatchCommand(admin, "ssw");
        assertEquals(1, printed("Type /ssw again to confirm."));
        server.dispatchCommand(admin, "ssw");
        assertEquals(1, printed("[Broadcast] [SRW] The server will be stopped in 3 second(s)!"));
        ticks(100);
        assertEquals(1, printed("Admin was kicked: The server is being stopped."));
        assertEquals(1, printed("Stopping the server"));
        assertEquals(0, printed("Restarting"));
    }

    @Test
    void aSecondConfirmedShutdownDoesNotHurryTheFirst() throws Exception {
        start("server-shutdown-time: 10");
        Player admin = server.join("Admin", true);
        Player bob = server.join("Bob", true);
        server.dispatchCommand(admin, "ssw");
        server.dispatchCommand(admin, "ssw");
        // Take 20 ticks as a second, as the message below does. Bob confirms at tick 40. At tick
        // 140, the first 200-tick countdown still has 60 ticks left, and Bob's own would end at
        // 240. Reaching 200 must give exactly one stop.
        ticks(40);
        server.dispatchCommand(bob, "ssw");
        server.dispatchCommand(bob, "ssw");
        ticks(100);
        assertTrue(server.isRunning(), "the first countdown has 3 seconds to go");
        ticks(60);
        assertEquals(1, printed("Stopping the server"));
    }

    @Test
    void countdownWithoutKickOrSaveStillEndsAndConfirmationIsAskedAgain() throws Exception {
        start("server-restart-time: 2", "auto-kick: false", "save-world: false");
        Player admin = server.join("Admin", true);
        server.dispatchCommand(admin, "srw");
        server.dispatchCommand(admin, "srw");
        // The first command asks, the second confirms and starts the countdown, and the third asks
        // again, which gives two prompts.
        server.dispatchCommand(admin, "srw");
        assertEquals(2, printed("Type /srw again to confirm."), "a confirmation is used once");
        ticks(100);
        assertEquals(0, printed("kicked"));
        assertEquals(0, printed("Saved the world"));
        assertEquals(1, printed("Restarting the server"));
    }

    @Test
    void cancelStopsEitherCountdown() throws Exception {
        start("server-restart-time: 3", "server-shutdown-time: 3");
        Player admin = server.join("Admin", true);
        for (String command : new String[] {"srw", "ssw"}) {
            server.dispatchCommand(admin, command);
            server.dispatchCommand(admin, command);
            ticks(20);
            server.dispatchCommand(admin, command + " cancel");
            // 200 ticks is well past a 3-second countdown, so a cancel that failed would show as
            // kicks, a world save or a stopped server.
            ticks(200);
        }
        assertEquals(2, printed("[Admin] [SRW] The countdown has been cancelled."));
        assertEquals(0, printed("kicked"));
        assertEquals(0, printed("Saved the world"));
        assertTrue(server.isRunning());
    }

    @Test
    void consoleAndPlayersWithoutPermissionAreRefused() throws Exception {
        start();
        // The console is refused for not being a player, even though its isOp and hasPermission
        // always give true.
        server.dispatchCommand(server.getConsoleSender(), "srw");
        server.dispatchCommand(server.getConsoleSender(), "ssw");
        assertEquals(2, printed("You must be a player to use this command."));

        Player bob = server.join("Bob", false);
        for (String command : new String[] {"srw", "ssw", "srw cancel", "ssw cancel", "srw", "ssw"}) {
            server.dispatchCommand(bob, command);
        }
        assertEquals(6, printed("[Bob] [SRW] You do not have permission to do that."));
        assertEquals(0, printed("confirm"));
    }

    @Test
    void joinGreetsAndBriefsOnlyTheDeveloper() throws Exception {
        start("developer-debug: true");
        server.join("Bob", false);
        assertEquals(0, printed("[Broadcast]"));
        server.join("ExampleDev", false);
        assertEquals(1, printed("[Broadcast] Developer of ServerRestartWarning joined the game!"));
        assertEquals(1, printed("[ExampleDev] Auto-update disabled!"));
        assertEquals(1, printed("[ExampleDev] Half time broadcast is disabled!"));
        assertEquals(1, printed("[ExampleDev] Join message is enabled!"));
        assertEquals(1, printed("[ExampleDev] " + server.getBukkitVersion()));

        // start rebuilds config.yml from the packaged defaults, so developer-debug is back at its
        // default here. The new Server also begins with empty output.
        start("enable-join-message: false");
        server.join("ExampleDev", false);
        assertEquals(0, printed("[Broadcast]"));
        assertEquals(0, printed("[ExampleDev]"));
    }
}
