/*
 * Drives a fresh game client through its key callbacks and ticks to check when the bound settings
 * key opens or closes SettingsScreen and when a tap must leave the current screen alone. A second
 * test checks that M, pressed over the pause screen, opens the panel, and that Escape then returns
 * to that same pause screen.
 */
package com.drasano.autosprint;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.drasano.autosprint.gui.SettingsScreen;

import net.minecraft.PauseScreen;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_473;
import net.minecraft.class_498;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Jobs 4 and 6: the settings key over each kind of screen, and Mod Menu's configure button. */
class ScreenKeysTest {
    private static final int KEY = GLFW.GLFW_KEY_O;

    /** The settings key pressed, held over {@code ticks} ticks, then released. */
    private static void press(class_310 game, int ticks) {
        // Press and release go in as separate callbacks with ticks between, so a key held across
        // several ticks must still count as one tap; the last tick lets the release take effect
        // before the caller asserts.
        game.onKey(KEY, 0, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < ticks; i++) {
            game.tick();
        }
        game.onKey(KEY, 0, GLFW.GLFW_RELEASE, 0);
        game.tick();
    }

    @Test
    void settingsKeyOverScreens() {
        class_310 game = Game.fresh();
        // Game.fresh gives every test a new client, and the settings slot is bound to O so that
        // press drives it.
        Keys.bind(Keys.SLOT_SETTINGS, KEY);
        press(game, 1);
        assertInstanceOf(SettingsScreen.class, game.field_1755);
        // A second tap over the open panel closes it, and no screen is left.
        press(game, 1);
        assertNull(game.field_1755);

        // The pause screen is handed a class_342 through method_25395 before the loop and null
        // after it, and only after the null call does a tap open the panel over it.
        class_437 pause = new PauseScreen();
        pause.method_25395(new class_342());
        for (class_437 typing : new class_437[] {new class_408(""), new class_498(), new class_473(), pause}) {
            game.method_1507(typing);
            press(game, 1);
            // The very same screen instance must still be shown, so the tap changed nothing.
            assertSame(typing, game.field_1755);
        }
        pause.method_25395(null);
        // Held over two ticks it is one tap: the panel opens over the pause screen and stays.
        press(game, 2);
        assertInstanceOf(SettingsScreen.class, game.field_1755);
        press(game, 1);
        // Closing a panel that was opened over the pause screen brings back that same pause
        // instance, not an empty screen as in the first close.
        assertSame(pause, game.field_1755);
    }

    @Test
    void modMenuOpensPanelOverPauseScreen() {
        class_310 game = Game.fresh();
        Game.key(GLFW.GLFW_KEY_ESCAPE);
        // Escape on a fresh game opens the pause screen; its instance is kept so the final check
        // can prove the panel closes back to it.
        class_437 pause = game.field_1755;
        assertInstanceOf(PauseScreen.class, pause);
        Game.key(GLFW.GLFW_KEY_M);
        assertInstanceOf(SettingsScreen.class, game.field_1755);
        Game.key(GLFW.GLFW_KEY_ESCAPE);
        assertSame(pause, game.field_1755);
    }
}
