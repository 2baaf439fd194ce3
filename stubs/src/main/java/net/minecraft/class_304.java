// Stands in for Minecraft's KeyBinding (intermediary class_304): a named binding to a key, held while its key is
// down and counting presses, with the game's lookup from key codes to bindings.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private static final Map<Integer, List<class_304>> BY_CODE = new HashMap<>();
    private static final String[] NAMED = {"256Escape", "257Enter", "258Tab", "259Backspace", "260Insert", "261Delete",
            "262Right Arrow", "263Left Arrow", "264Down Arrow", "265Up Arrow", "266Page Up", "267Page Down", "268Home",
            "269End", "280Caps Lock", "340Left Shift", "341Left Control", "342Left Alt", "344Right Shift",
            "345Right Control", "346Right Alt"};

    private class_3675.class_306 bound;
    private boolean pressed;
    private int timesPressed;

    public class_304(String name, int code, String category) {
        bound = class_3675.class_307.field_1668.method_1447(code);
        ALL.add(this);
        method_1426();
    }

    /** wasPressed: consumes one counted press. */
    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    /** getBoundKeyLocalizedText */
    public class_2561 method_16007() {
        return class_2561.method_43470(keyName(bound.method_1444()));
    }

    /** isUnbound */
    public boolean method_1415() {
        return bound.method_1444() == -1;
    }

    /** setBoundKey: takes effect in the lookup after method_1426. */
    public void method_1422(class_3675.class_306 key) {
        bound = key;
    }

    /** updateKeysByCode: rebuilds the lookup from key codes to bindings. */
    public static void method_1426() {
        BY_CODE.clear();
        for (class_304 binding : ALL) {
            if (binding.bound.method_1444() != -1) {
                BY_CODE.computeIfAbsent(binding.bound.method_1444(), code -> new ArrayList<>()).add(binding);
            }
        }
    }

    /** setPressed */
    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    /** Host: whether the binding is held. */
    public boolean isPressed() {
        return pressed;
    }

    /** Host: the bound key. */
    public class_3675.class_306 boundKey() {
        return bound;
    }

    /** Host: a key press counts and holds the bindings bound to it. */
    public static void press(int code) {
        for (class_304 binding : BY_CODE.getOrDefault(code, List.of())) {
            binding.timesPressed++;
            binding.method_23481(true);
        }
    }

    /** Host: a key release releases the bindings bound to it. */
    public static void release(int code) {
        for (class_304 binding : BY_CODE.getOrDefault(code, List.of())) {
            binding.method_23481(false);
        }
    }

    /** Host: releases every binding, as opening a screen does. */
    public static void releaseAll() {
        for (class_304 binding : ALL) {
            binding.method_23481(false);
        }
    }

    private static String keyName(int code) {
        if (code == -1) {
            return "Not bound";
        }
        if (code == 32) {
            return "Space";
        }
        if (code > 32 && code < 97) {
            return String.valueOf((char) code);
        }
        if (code >= 290 && code <= 314) {
            return "F" + (code - 289);
        }
        if (code >= 320 && code <= 329) {
            return "Keypad " + (code - 320);
        }
        for (String named : NAMED) {
            if (named.startsWith(Integer.toString(code))) {
                return named.substring(3);
            }
        }
        return "Key " + code;
    }
}
