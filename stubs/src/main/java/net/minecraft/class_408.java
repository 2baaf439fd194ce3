// Stands in for Minecraft's ChatScreen (intermediary class_408): collects typed text; Enter closes it and runs a
// line starting with "/" as a client command.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_408 extends class_437 {
    private final StringBuilder text;

    public class_408(String initial) {
        super(class_2561.method_43470("Chat screen"));
        text = new StringBuilder(initial);
    }

    /** Host: the text typed so far. */
    public String text() {
        return text.toString();
    }

    @Override
    public boolean method_25400(char character, int modifiers) {
        if (character < ' ' || character == 127) {
            return false;
        }
        text.append(character);
        return true;
    }

    @Override
    public boolean method_25404(int key, int scancode, int modifiers) {
        if (key == GLFW.GLFW_KEY_BACKSPACE) {
            text.setLength(Math.max(0, text.length() - 1));
            return true;
        }
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            String line = text.toString().trim();
            class_310 client = class_310.method_1551();
            client.method_1507(null);
            if (line.startsWith("/")) {
                client.runCommand(line.substring(1));
            }
            return true;
        }
        return super.method_25404(key, scancode, modifiers);
    }
}
