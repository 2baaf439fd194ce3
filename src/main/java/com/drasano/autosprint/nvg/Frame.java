package com.drasano.autosprint.nvg;

import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.lwjgl.nanovg.NanoVG;
import org.lwjgl.opengl.GL33C;

/**
 * Client access the overlay needs at a frame or session boundary: framebuffer sizing, the viewport restore
 * after {@code nvgEndFrame}, HUD visibility, the sprint key and screens.
 */
public final class Frame {
    private Frame() {}

    /**
     * Not cached: each call fetches the window again, so sizes stay current after a resize.
     */
    private static class_1041 window() {
        return class_310.method_1551().method_22683();
    }

    public static int framebufferWidth() {
        return window().method_4489();
    }

    public static int framebufferHeight() {
        return window().method_4506();
    }

    public static float scaleFactor() {
        // Narrowed to float, the type NanoVG takes for ratios and sizes.
        return (float) window().method_4495();
    }

    public static int guiWidth() {
        return window().method_4486();
    }

    public static int guiHeight() {
        return window().method_4502();
    }

    /**
     * Ends the frame on {@code vg} and restores the full-framebuffer GL viewport for the rest of the pass.
     */
    public static void submit(long vg) {
        NanoVG.nvgEndFrame(vg);
        // Runs after nvgEndFrame so the viewport is reset once NanoVG has flushed. It takes
        // framebuffer pixels, not GUI units, because glViewport works in pixels.
        GL33C.glViewport(0, 0, framebufferWidth(), framebufferHeight());
    }

    public static boolean hudHidden() {
        return class_310.method_1551().field_1690.field_1842;
    }

    /**
     * Writes the shared client option itself, so the change outlasts the caller.
     */
    public static void hudHidden(boolean hidden) {
        class_310.method_1551().field_1690.field_1842 = hidden;
    }

    public static void holdSprint(boolean pressed) {
        class_310.method_1551().field_1690.field_1867.method_23481(pressed);
    }

    public static void openScreen(class_437 screen) {
        class_310.method_1551().method_1507(screen);
    }

    /** The screen currently shown (the settings window included), or null. */
    public static Object currentScreen() {
        return class_310.method_1551().field_1755;
    }

    public static boolean isInGame() {
        return class_310.method_1551().field_1687 != null;
    }
}
