/*
 * Gives each test a new world: before it, the mods are booted, the config, logs and world folders
 * are removed and the server is started with Dev; after it, the server is stopped. run() feeds
 * console lines to the launcher while capturing what they print.
 */
package com.mg98.seasonquest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import launcher.Launcher;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Startet die Mod wie der Launcher in einem leeren Spielordner; run() tippt Konsolenzeilen. */
abstract class SeasonTestBase {

    protected MinecraftServer server;

    @BeforeEach
    void startWorld() throws Exception {
        // Only the first call in a JVM does anything, so the mods load once and every test shares
        // them.
        Launcher.boot();
        // Removing the folders first keeps an earlier test's saved files from being read at start.
        for (String dir : new String[] { "config", "logs", "world" }) deleteTree(Path.of(dir));
        server = Launcher.startServer();
    }

    @AfterEach
    void stopWorld() {
        Launcher.stopServer();
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            // Reverse order puts every entry before its parent directory, since a child's path
            // extends the parent's, e.g. config/x.json before config; Files.delete needs a
            // directory to be empty.
            for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }

    /** Fuehrt Launcher-Zeilen aus und gibt zurueck, was sie ausgegeben haben. */
    protected static String run(String... lines) {
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) Launcher.handle(line);
        } finally {
            // Restored in finally so a line that throws still leaves System.out as it was.
            System.setOut(original);
        }
        String out = captured.toString(StandardCharsets.UTF_8);
        // Echoed so the output still shows in the test log.
        System.out.print(out);
        return out;
    }

    protected static String screen() {
        return Launcher.screenText();
    }

    protected ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }

    protected static Object openScreen() {
        return Minecraft.getInstance().screen;
    }
}
