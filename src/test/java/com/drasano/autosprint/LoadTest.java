/*
 * Checks that the mod's entrypoint works in a running game, that its options, toggle and held
 * toast come back in a second JVM started on a copy of the config file, and that the private
 * load() gives the defaults for a missing, broken or partly invalid file. All tests share the
 * settings file under Game.DIR.
 */
package com.drasano.autosprint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasano.autosprint.gui.SettingsScreen;
import com.drasano.autosprint.hud.Notification;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.loader.impl.launch.GameClassLoader;
import net.fabricmc.loader.impl.launch.StandInLauncher;
import net.minecraft.class_310;
import net.minecraft.class_757;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11C;

/** Jobs 1 and 9: the game starts with the mod, and a restart brings its settings back. */
class LoadTest {
    /**
     * Compact Gson is used on both sides of each comparison, so the restarted game prints its
     * settings on one line that the parent can match exactly.
     */
    private static final Gson GSON = new Gson();
    private static final Path FILE = Game.DIR.resolve("config").resolve("autosprint.json");

    @Test
    void entrypointRegistersCommandTickHandlerAndHud() {
        class_310 game = Game.fresh();
        AutoSprintSettings.get().fadeInMillis = 0;
        assertTrue(Game.output(() -> game.runCommand("autosprint on")).contains("[chat] AutoSprint enabled"));
        game.tick();
        // The tick after the command must leave the sprint key pressed.
        assertTrue(game.field_1690.field_1867.isPressed());
        // A frame of the game renderer, left unswapped: the toast (top centre) darkens the sky in its top strip.
        new class_757().method_3192(1f, System.nanoTime(), true);
        // Reads the top 60 rows of the 1280 by 720 frame: glReadPixels counts rows from the
        // bottom, so it starts at row 720 - 60 = 660, and the buffer holds 1280 * 60 * 4 = 307200
        // RGBA bytes.
        ByteBuffer strip = BufferUtils.createByteBuffer(1280 * 60 * 4);
        GL11C.glReadPixels(0, 720 - 60, 1280, 60, GL11C.GL_RGBA, GL11C.GL_UNSIGNED_BYTE, strip);
        boolean drawn = false;
        for (int i = 0; i < strip.capacity(); i += 4) {
            // Byte 2 of each pixel is blue; a single pixel with blue under 200 counts as drawn.
            drawn |= (strip.get(i + 2) & 0xFF) < 200;
        }
        assertTrue(drawn, "no toast drawn through the HUD callback");
    }

    @Test
    void restartBringsOptionsToggleAndHeldToastBack() throws Exception {
        class_310 game = Game.fresh();
        game.runCommand("autosprint on");
        // The command alone has already written the toggle to the file.
        assertTrue(GSON.fromJson(Files.readString(FILE), AutoSprintSettings.class).autoSprintEnabled);
        game.method_1507(new SettingsScreen(null));
        AutoSprintSettings.get().textSize = 14f;
        AutoSprintSettings.get().stayWhileEnabled = true;
        AutoSprintSettings.get().position = AutoSprintSettings.Position.BOTTOM_RIGHT;
        // Escape closes the screen; the child sees the changed options only if that close saved
        // them.
        Game.key(GLFW.GLFW_KEY_ESCAPE);
        String saved = GSON.toJson(AutoSprintSettings.get());

        Path dir = Path.of("target", "restarted-game");
        Files.createDirectories(dir.resolve("config"));
        Files.copy(FILE, dir.resolve("config").resolve("autosprint.json"), StandardCopyOption.REPLACE_EXISTING);
        // A new JVM with the same class path and the game's class loader as system class loader
        // runs Restarted on the copied folder; stderr is merged, and the output is read to its end
        // before waitFor.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.system.class.loader=" + GameClassLoader.class.getName(),
                "-cp", System.getProperty("java.class.path"), Restarted.class.getName(), dir.toString())
                .redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), out);
        assertTrue(out.contains("settings " + saved + "\n"), out);
        assertTrue(out.contains("held toast Autosprint Enabled\n"), out);
    }

    @Test
    void brokenOrMissingFileGivesDefaults() throws Exception {
        Game.fresh();
        // Reflection calls the private load() directly, bypassing the instance that get() caches.
        Method load = AutoSprintSettings.class.getDeclaredMethod("load");
        load.setAccessible(true);
        String defaults = GSON.toJson(new AutoSprintSettings());
        try {
            // Truncated JSON fails to parse and gives the defaults, as does the deleted file after
            // it.
            Files.writeString(FILE, "{\"textSize\": 14,");
            assertEquals(defaults, GSON.toJson(load.invoke(null)));
            Files.delete(FILE);
            assertEquals(defaults, GSON.toJson(load.invoke(null)));
            Files.writeString(FILE, "{\"textSize\": 14, \"face\": \"COMIC\", \"position\": null, \"enabledMessage\": null}");
            AutoSprintSettings read = (AutoSprintSettings) load.invoke(null);
            // The valid textSize is read, so it is reset; only the unknown face and the nulls,
            // replaced by defaults, are left to compare.
            read.textSize = 10f;
            assertEquals(defaults, GSON.toJson(read));
        } finally {
            // Rewrites the file from the shared settings, whatever the writes above left in it.
            AutoSprintSettings.get().save();
        }
    }

    /** The game started again, in a new JVM, on the game folder given: prints what the mod loaded. */
    public static final class Restarted {
        public static void main(String[] args) {
            Path dir = Path.of(args[0]);
            StandInLauncher.boot(dir);
            Main.start(dir);
            System.out.println("settings " + GSON.toJson(AutoSprintSettings.get()));
            // With stayWhileEnabled and auto-sprint on in the copied file, the parent expects the
            // held enabled toast here.
            System.out.println((Notification.isHeld() ? "held toast " : "no toast ") + Notification.message());
            System.exit(0);
        }
    }
}
