// Stands in for Fabric API's KeyBindingHelper: registers a mod's key binding and tells its bound key.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    /** The binding already takes part in the key lookup from its construction; this refreshes the lookup. */
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        class_304.method_1426();
        return keyBinding;
    }

    public static class_3675.class_306 getBoundKeyOf(class_304 keyBinding) {
        return keyBinding.boundKey();
    }
}
