/*
 * Drives the /autosprint command both as typed into the chat screen and through runCommand,
 * checking the chat line printed, the toggle state, the toast message and which screen opens; each
 * test starts from Game.fresh().
 */
package com.drasano.autosprint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasano.autosprint.gui.SettingsScreen;
import com.drasano.autosprint.hud.Notification;

import net.minecraft.class_310;
import net.minecraft.class_408;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 5: /autosprint [toggle|on|off|settings]. */
class CommandTest {
    @Test
    void typedInChatEnablesSprint() {
        class_310 game = Game.fresh();
        // The slash key opens the chat screen only on the following tick, which the next assertion
        // checks.
        Game.key(GLFW.GLFW_KEY_SLASH);
        game.tick();
        assertInstanceOf(class_408.class, game.field_1755);
        Game.type("autosprint on");
        // Enter sends the typed line; the toast already reads as enabling, but the sprint key is
        // held only after a tick.
        assertEquals("[chat] AutoSprint enabled\n", Game.output(() -> Game.key(GLFW.GLFW_KEY_ENTER)));
        assertEquals("Autosprint Enabling", Notification.message());
        assertTrue(Game.output(game::tick).contains("[game] sprint key held"));
    }

    @Test
    void offToggleAndSettingsWords() {
        class_310 game = Game.fresh();
        // Starts with auto-sprint on so that off has a change to report.
        SprintToggle.setEnabled(true);
        assertEquals("[chat] AutoSprint disabled\n", Game.output(() -> game.runCommand("autosprint off")));
        assertFalse(SprintToggle.isEnabled());
        assertEquals("[chat] AutoSprint enabled\n", Game.output(() -> game.runCommand("autosprint toggle")));
        // A bare command toggles just as toggle does, turning it back off.
        assertEquals("[chat] AutoSprint disabled\n", Game.output(() -> game.runCommand("autosprint")));
        assertFalse(SprintToggle.isEnabled());
        // The command does not open the settings screen itself; it appears only after the next
        // tick.
        game.runCommand("autosprint settings");
        assertNull(game.field_1755);
        game.tick();
        assertInstanceOf(SettingsScreen.class, game.field_1755);
    }

    @Test
    void unknownWordsRejected() {
        class_310 game = Game.fresh();
        // An unknown word or any trailing word gets a chat reply without the AutoSprint line, and
        // after a tick neither the toggle nor the screen has changed.
        for (String line : new String[] {"autosprint fast", "autosprint on now", "autosprint settings please"}) {
            String out = Game.output(() -> game.runCommand(line));
            assertTrue(out.startsWith("[chat] ") && !out.contains("AutoSprint"), out);
            game.tick();
            assertFalse(SprintToggle.isEnabled());
            assertNull(game.field_1755);
        }
    }
}
