package com.drasano.autosprint.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.drasano.autosprint.Game;
import com.drasano.autosprint.Keys;
import com.drasano.autosprint.gui.SettingsScreen;

import java.lang.reflect.Field;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 4: over the panel, the settings key is left to a row that is taking keys. */
class SettingsKeyCaptureTest {
    @Test
    void settingsKeyLeftToRowsTakingKeys() throws Exception {
        class_310 game = Game.fresh();
        // O is made the settings key, so the press of O below is the case the panel must leave to
        // the row taking keys.
        Keys.bind(Keys.SLOT_SETTINGS, GLFW.GLFW_KEY_O);
        SettingsScreen screen = new SettingsScreen(null);
        game.method_1507(screen);
        Field ui = SettingsScreen.class.getDeclaredField("ui");
        Field list = SettingsUi.class.getDeclaredField("list");
        ui.setAccessible(true);
        list.setAccessible(true);
        OptionList rows = (OptionList) list.get(ui.get(screen));
        frames(game, 50);
        Row message = rows.rows().stream().filter(r -> r instanceof TextRow).findFirst().orElseThrow();
        Game.move(100, 100);
        // Wheel notches are taken as 24 px each: a row at y 200 is moved by -6 notches to about y
        // 56.
        game.onScroll(0, (56 - message.y) / 24);
        frames(game, 700);
        // x + width - 68 is 56 px left of the control edge, where the message field is clicked; +
        // 11 is the middle of a 22 px row.
        Game.click(message.x + message.width - 68, message.y + 11);
        press(game, GLFW.GLFW_KEY_O);
        assertSame(screen, game.field_1755);
        Game.key(GLFW.GLFW_KEY_ESCAPE);

        // The settings key's own row, rebinding it: the new key's press is the row's, not a tap.
        game.onScroll(0, 100);
        frames(game, 700);
        Row binding = rows.rows().stream().filter(r -> r.label().equals("Open settings")).findFirst().orElseThrow();
        // width - 22 is 10 px left of the control edge, the binding button.
        Game.click(binding.x + binding.width - 22, binding.y + 11);
        press(game, GLFW.GLFW_KEY_P);
        assertEquals("P", Keys.label(Keys.SLOT_SETTINGS));
        assertSame(screen, game.field_1755);
    }

    /** A key held over a tick, then released, as a player's tap is. */
    private static void press(class_310 game, int key) {
        game.onKey(key, 0, GLFW.GLFW_PRESS, 0);
        game.tick();
        game.onKey(key, 0, GLFW.GLFW_RELEASE, 0);
        game.tick();
    }

    private static void frames(class_310 game, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            game.renderFrame();
        }
    }
}
