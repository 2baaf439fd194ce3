package com.drasano.autosprint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import com.drasano.autosprint.hud.Notification;

import net.fabricmc.loader.impl.launch.StandInLauncher;
import net.minecraft.class_310;
import net.minecraft.client.main.Main;

import org.lwjgl.glfw.GLFW;

/**
 * Test helper: the stand-in game, started once per test run with the mod found on the class path (its
 * fabric.mod.json and mixin in target/classes), and driven as a player drives it.
 */
public final class Game {
    /**
     * One folder shared by every test in this JVM; LoadTest reads and rewrites its config file.
     */
    public static final Path DIR = Path.of("target", "test-game");
    private static class_310 client;

    private Game() {
    }

    /** The running client; the first call starts the game (Mixin, window, the mod's entrypoint) with no settings file. */
    public static synchronized class_310 client() {
        // The settings file is deleted only before the first start; after that, fresh() resets the
        // settings in memory instead.
        if (client == null) {
            try {
                Files.deleteIfExists(DIR.resolve("config").resolve("autosprint.json"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            StandInLauncher.boot(DIR);
            client = Main.start(DIR);
        }
        return client;
    }

    /** Starts the game if needed and puts it back to a fresh state: no screen, default options, auto-sprint off. */
    public static class_310 fresh() {
        class_310 game = client();
        game.method_1507(null);
        AutoSprintSettings.get().resetTo(new AutoSprintSettings());
        SprintToggle.setEnabled(false);
        Notification.releaseHeld();
        // -1 is no GLFW key, so neither mod key fires until a test binds one.
        Keys.bind(Keys.SLOT_TOGGLE, -1);
        Keys.bind(Keys.SLOT_SETTINGS, -1);
        // Tick once so the reset state is in force before the test's first check.
        game.tick();
        return game;
    }

    /** A key pressed and released. */
    public static void key(int key) {
        // Uses the field directly, so client() or fresh() must have run first or this throws a
        // NullPointerException.
        client.onKey(key, 0, GLFW.GLFW_PRESS, 0);
        client.onKey(key, 0, GLFW.GLFW_RELEASE, 0);
    }

    /** Characters typed, one char event each. */
    public static void type(String text) {
        // One event per code point, so a character outside the BMP goes as one event, not two
        // surrogates.
        text.codePoints().forEach(client::onChar);
    }

    /** Moves the mouse to a point given in GUI (scaled) coordinates. */
    public static void move(double guiX, double guiY) {
        // width() over method_4486() scales a GUI point to a window one; the tests run at scale 2,
        // so GUI x 100 becomes 200.
        client.onCursorPos(guiX * client.method_22683().width() / client.method_22683().method_4486(),
                guiY * client.method_22683().height() / client.method_22683().method_4502());
    }

    /** A left click at a point in GUI coordinates. */
    public static void click(double guiX, double guiY) {
        move(guiX, guiY);
        client.onMouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        client.onMouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
    }

    /** What the game printed to standard output while {@code action} ran. */
    public static String output(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush, so everything printed is in the buffer before toString.
        System.setOut(new PrintStream(captured, true));
        try {
            action.run();
        } finally {
            // Restored in finally, so a throwing action never leaves standard output captured for
            // later tests.
            System.setOut(original);
        }
        return captured.toString();
    }
}
