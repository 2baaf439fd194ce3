package com.drasano.autosprint;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

/**
 * Keybindings:
 *
 * <ul>
 *   <li>{@code toggle} -- enable/disable auto-sprint (default unbound).</li>
 *   <li>{@code settings} -- open the settings GUI (default unbound).</li>
 * </ul>
 */
public final class Keys {
    private static final String CATEGORY = "autosprint.main";

    public static final class_304 TOGGLE = new class_304("key.autosprint.toggle", -1, CATEGORY);
    public static final class_304 SETTINGS = new class_304("key.autosprint.settings", -1, CATEGORY);

    /** Slot indices for the rebinder and the held-key probe. */
    public static final int SLOT_TOGGLE = 0;
    public static final int SLOT_SETTINGS = 1;
    public static final int SLOT_COUNT = 2;

    private Keys() {
    }

    public static void register() {
        KeyBindingHelper.registerKeyBinding(TOGGLE);
        KeyBindingHelper.registerKeyBinding(SETTINGS);
    }

    /** Consumes one queued press. */
    public static boolean pressed(class_304 key) {
        return key.method_1436();
    }

    public static String label(class_304 key) {
        class_2561 bound = key.method_16007();
        return bound == null ? "" : bound.getString();
    }

    private static class_304 bySlot(int slot) {
        switch (slot) {
            case SLOT_SETTINGS:
                return SETTINGS;
            default:
                return TOGGLE;
        }
    }

    /** Display name of the key currently bound to the given slot. */
    public static String label(int slot) {
        return label(bySlot(slot));
    }

    /**
     * Whether the key bound to {@code slot} is physically held right now, read
     * from GLFW. False when the slot is unbound or bound to a non-keyboard key.
     */
    public static boolean isHeld(int slot) {
        class_304 key = bySlot(slot);
        if (key.method_1415()) {
            return false;
        }
        class_3675.class_306 bound = KeyBindingHelper.getBoundKeyOf(key);
        if (bound.method_1442() != class_3675.class_307.field_1668) {
            return false;
        }
        return class_3675.method_15987(class_310.method_1551().method_22683().method_4490(), bound.method_1444());
    }

    /** {@code true} when the slot has no key assigned. */
    public static boolean isUnbound(int slot) {
        return bySlot(slot).method_1415();
    }

    /** Assigns a GLFW key code to the slot and refreshes the key lookup. */
    public static void bind(int slot, int glfwKeyCode) {
        class_304 key = bySlot(slot);
        key.method_1422(class_3675.class_307.field_1668.method_1447(glfwKeyCode));
        class_304.method_1426();
    }
}
