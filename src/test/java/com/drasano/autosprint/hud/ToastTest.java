/*
 * Checks the sprint toast in three ways: pixels read back from a real game frame, the wall-clock
 * timing of its fade-in, hold and fade-out phases, and the arithmetic that places it on a 640x360
 * GUI. Settings are changed directly on AutoSprintSettings.get() after Game.fresh, and the pixel
 * checks compare the blue channel, which reads above 250 where nothing is drawn and below 160 over
 * the toast's backdrop.
 */
package com.drasano.autosprint.hud;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasano.autosprint.AutoSprintMod;
import com.drasano.autosprint.AutoSprintSettings;
import com.drasano.autosprint.AutoSprintSettings.Position;
import com.drasano.autosprint.Game;
import com.drasano.autosprint.gui.SettingsScreen;

import java.nio.ByteBuffer;

import net.minecraft.class_310;
import net.minecraft.class_757;

import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

/** Job 7: the toast drawn through the game's frame, and the rules for its phases and place. */
class ToastTest {
    /**
     * One RGBA pixel, reused by every read in blue.
     */
    private static final ByteBuffer PIXEL = BufferUtils.createByteBuffer(4);

    @Test
    void toggleDrawsToastAtItsAnchorUnlessPanelOpenOrHudHidden() {
        class_310 game = Game.fresh();
        AutoSprintSettings config = AutoSprintSettings.get();
        config.fadeInMillis = 0; // no slide-in: the box is at rest in the first frame
        config.holdMillis = 60_000;
        config.position = Position.BOTTOM_RIGHT;
        config.offsetX = -40;
        config.offsetY = -30;
        // The command enables sprint, which posts the toast measured and looked for below.
        game.runCommand("autosprint on");

        float[] size = NotificationRenderer.measure(config, Notification.message());
        // The expected top-left corner of the box: bottom-right anchor on the 640x360 GUI, moved
        // 40 left and 30 up.
        float[] at = NotificationRenderer.anchorOrigin(Position.BOTTOM_RIGHT, 640, 360, size[0], size[1], -40, -30);
        float midY = at[1] + size[1] / 2;
        frame();
        assertTrue(blue(at[0] + 3, midY) < 160, "backdrop drawn at the anchor");
        assertTrue(blue(at[0] - 20, midY) > 250, "sky left of the box");
        assertTrue(blue(320, 20) > 250, "nothing at the default anchor");

        config.placedX = 5000; // a placement off screen is pulled back to the bottom-right edge
        config.placedY = 5000;
        frame();
        // The box is pulled back inside the screen, so a point 3 px left of the right edge at half
        // the box's height below the bottom must show the backdrop.
        assertTrue(blue(640 - 3, 360 - size[1] / 2) < 160);
        // Placement is cleared so the later checks look at the anchored spot again.
        config.clearPlacement();

        Game.key(GLFW.GLFW_KEY_F1);
        frame();
        // F1 is pressed a second time before the read so the HUD is shown again for the rest of
        // the test.
        Game.key(GLFW.GLFW_KEY_F1);
        assertTrue(blue(at[0] + 3, midY) > 250, "not drawn with the HUD hidden");

        game.runCommand("autosprint settings");
        game.tick();
        assertTrue(game.field_1755 instanceof SettingsScreen);
        frame();
        // Inside and beside the box differ by at most 2 in blue, so nothing was drawn there while
        // the panel is open.
        assertEquals(blue(at[0] - 20, midY), blue(at[0] + 3, midY), 2, "not drawn under the open panel");
    }

    @Test
    void phasesFadeAndMessages() throws InterruptedException {
        Game.fresh();
        AutoSprintSettings config = AutoSprintSettings.get();
        config.fadeInMillis = 200;
        config.holdMillis = 700;
        config.fadeOutMillis = 600;
        config.enablingMessage = "Speeding up";
        // Timeline with these values: fade-in ends at 200 ms, the hold at 900 ms and the fade-out
        // at 1500 ms after the toggle.
        config.enabledMessage = ""; // empty: the default
        long start = System.currentTimeMillis();
        AutoSprintMod.announceToggle(true);
        assertEquals("Speeding up", Notification.message());
        // Just after the toggle the toast is still sliding in and less than half opaque.
        assertTrue(Notification.opacity() < 0.5f && Notification.entrance() < 1f);
        sleepUntil(start + 350);
        assertEquals(1f, Notification.opacity());
        assertEquals("Speeding up", Notification.message(), "still arriving until fade-in + settle delay");
        sleepUntil(start + 700);
        // At 700 ms, in the hold, the message has switched from the arriving text to the default
        // shown text, since enabledMessage is empty.
        assertEquals("Autosprint Enabled", Notification.message());
        sleepUntil(start + 1200);
        // At 1200 ms the fade-out is 300 of its 600 ms in, so opacity lies strictly between 0 and
        // 1.
        float fading = Notification.opacity();
        assertTrue(fading > 0f && fading < 1f, "fading out: " + fading);
        Notification.tick();
        assertTrue(Notification.isVisible());
        sleepUntil(start + 1600);
        // At 1600 ms the fade-out has ended, and a tick is what hides the toast.
        Notification.tick();
        assertFalse(Notification.isVisible());
        assertEquals(0f, Notification.opacity());

        config.disabledMessage = "Walking";
        assertEquals("Walking", NotificationRenderer.messageFor(config, false));
        // disablingMessage is left as Game.fresh set it, and the default arriving text comes back.
        assertEquals("Autosprint Disabling", NotificationRenderer.arrivingMessageFor(config, false));
    }

    @Test
    void heldToastAndZeroFadeTimes() throws InterruptedException {
        Game.fresh();
        AutoSprintSettings config = AutoSprintSettings.get();
        config.fadeInMillis = 0;
        config.holdMillis = 100;
        config.fadeOutMillis = 0;
        // The three-argument show makes a held toast; with a zero fade-in it is fully opaque and
        // fully entered at once.
        Notification.show("A", "B", true);
        long start = System.currentTimeMillis();
        assertEquals(1f, Notification.opacity());
        assertEquals(1f, Notification.entrance());
        sleepUntil(start + 200);
        Notification.tick();
        assertTrue(Notification.isHeld());
        assertEquals(1f, Notification.opacity(), "a held toast never fades");
        // With a zero fade-out, releasing the held toast hides it at once.
        Notification.releaseHeld();
        assertFalse(Notification.isVisible());

        // The two-argument show is not held: fully opaque during its 100 ms hold, then at 200 ms
        // opacity is 0.
        Notification.show("A", false);
        start = System.currentTimeMillis();
        assertEquals(1f, Notification.opacity());
        sleepUntil(start + 200);
        assertEquals(0f, Notification.opacity(), "no fade-out time: gone after the hold");
    }

    @Test
    void anchorsWithOffsetsStayOnScreen() {
        // 640x360 GUI, a 100x20 box, a 6 px margin: columns at 6, 270, 534 and rows at 6, 170, 334, plus the offsets.
        float[] xs = {11, 275, 539};
        float[] ys = {3, 167, 331};
        for (Position p : Position.values()) {
            assertArrayEquals(new float[]{xs[p.ordinal() % 3], ys[p.ordinal() / 3]},
                    NotificationRenderer.anchorOrigin(p, 640, 360, 100, 20, 5, -3), p.name());
        }
        // Offsets that would push the box off screen are clamped: 6 - 50 becomes 0 on the left and
        // top, and 534 + 50 becomes 540 (640 - 100) on the right, 334 + 50 becomes 340 at the
        // bottom.
        assertArrayEquals(new float[]{0, 0}, NotificationRenderer.anchorOrigin(Position.TOP_LEFT, 640, 360, 100, 20, -50, -50));
        assertArrayEquals(new float[]{540, 340}, NotificationRenderer.anchorOrigin(Position.BOTTOM_RIGHT, 640, 360, 100, 20, 50, 50));
        // A 700x400 box is larger than the screen; centring gives -30 and -20, and both are
        // clamped to 0.
        assertArrayEquals(new float[]{0, 0}, NotificationRenderer.anchorOrigin(Position.CENTER, 640, 360, 700, 400, 0, 0));
    }

    /** One game frame, drawn by the game renderer (with the mod's mixin) but not yet swapped. */
    private static void frame() {
        new class_757().method_3192(0f, System.nanoTime(), true);
    }

    /** The blue channel of the back buffer at a GUI point (scale 2; GL counts rows from the bottom). */
    private static int blue(float guiX, float guiY) {
        // At scale 2 the framebuffer is 1280x720, so a GUI point is doubled and flipped against
        // row 719; guiY 20 reads GL row 679. Byte 2 of the RGBA pixel is blue.
        GL11.glReadPixels((int) (guiX * 2), 719 - (int) (guiY * 2), 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, PIXEL);
        return PIXEL.get(2) & 0xFF;
    }

    private static void sleepUntil(long time) throws InterruptedException {
        // If the deadline has already passed, Math.max turns the negative wait into 0, which
        // Thread.sleep would otherwise reject.
        Thread.sleep(Math.max(0, time - System.currentTimeMillis()));
    }
}
