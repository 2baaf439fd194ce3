// Stands in for Minecraft's GameOptions (intermediary class_315): the HUD-hidden flag and the sprint key, whose
// every change of held state the stand-in prints.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_315 {
    /** hudHidden */
    public boolean field_1842;

    /** sprintKey */
    public final class_304 field_1867 = new class_304("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, "key.categories.movement") {
        @Override
        public void method_23481(boolean pressed) {
            if (pressed != isPressed()) {
                System.out.println("[game] sprint key " + (pressed ? "held" : "released"));
            }
            super.method_23481(pressed);
        }
    };
}
