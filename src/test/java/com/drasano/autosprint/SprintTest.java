/*
 * Checks tick by tick that enabling SprintToggle keeps the sprint binding pressed while no screen
 * is open, lets go while a screen is open and after disabling, and leaves the player's own held
 * key alone. It also checks that the toggle key flips the state once per queued press and posts a
 * notification whose text and held flag follow the new state.
 */
package com.drasano.autosprint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasano.autosprint.hud.Notification;

import net.minecraft.class_304;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Jobs 2 and 3: sprint held while enabled in the world; the toggle key flips it and announces it. */
class SprintTest {
    @Test
    void sprintHeldEveryTickInWorldAndOnlyOwnHoldReleased() {
        class_310 game = Game.fresh();
        class_304 sprint = game.field_1690.field_1867;
        SprintToggle.setEnabled(true);
        game.tick();
        assertTrue(sprint.isPressed());
        // Releasing the binding by hand does not stick: the next tick presses it again.
        sprint.method_23481(false);
        game.tick();
        assertTrue(sprint.isPressed());
        // Escape opens a screen, and the mod's hold is dropped while it is open; method_1507(null)
        // clears the screen and the hold returns on the next tick.
        Game.key(GLFW.GLFW_KEY_ESCAPE);
        game.tick();
        assertFalse(sprint.isPressed());
        game.method_1507(null);
        game.tick();
        assertTrue(sprint.isPressed());
        SprintToggle.setEnabled(false);
        game.tick();
        assertFalse(sprint.isPressed());
        // The player's own sprint key is left held.
        game.onKey(GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_PRESS, 0);
        game.tick();
        assertTrue(sprint.isPressed());
        game.onKey(GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_RELEASE, 0);
    }

    @Test
    void toggleKeyFlipsAndAnnounces() {
        class_310 game = Game.fresh();
        // With stayWhileEnabled set, the enabling toast is expected to stay held; after the switch
        // to off, isHeld is false.
        AutoSprintSettings.get().stayWhileEnabled = true;
        Keys.bind(Keys.SLOT_TOGGLE, GLFW.GLFW_KEY_K);
        Game.key(GLFW.GLFW_KEY_K);
        game.tick();
        assertTrue(SprintToggle.isEnabled());
        assertTrue(game.field_1690.field_1867.isPressed());
        assertEquals("Autosprint Enabling", Notification.message());
        assertTrue(Notification.isHeld());
        // Two presses queued before a tick are two toggles.
        Game.key(GLFW.GLFW_KEY_K);
        Game.key(GLFW.GLFW_KEY_K);
        game.tick();
        // On, off, on: after the pair the state matches the state before it, and one more press
        // then turns it off.
        assertTrue(SprintToggle.isEnabled());
        Game.key(GLFW.GLFW_KEY_K);
        game.tick();
        assertFalse(SprintToggle.isEnabled());
        assertEquals("Autosprint Disabling", Notification.message());
        assertFalse(Notification.isHeld());
    }
}
